/*
 * Feeds a small category XML to XmlWrapper.parseCategoryList and checks the resulting tree. The
 * root carries no item, categories nest under their parents, and every subcategory takes its top
 * category's id as picture id.
 */
package com.dc.ibuywesell.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dc.ibuywesell.entities.CategoryItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlWrapperTest {

	private static InputStream xml(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}

	@Test
	public void categoryListBuildsTreeWithParentPictureIds() throws Exception {
		Dictionary top = XmlWrapper.parseCategoryList(xml("<category_list last_modified=\"7\">"
				+ "<category name=\"Vehicles\" id=\"385\"><subcategory name=\"Cars\" id=\"500\">"
				+ "<subcategory name=\"Vans\" id=\"501\"/></subcategory></category>"
				+ "<category name=\"Other\" id=\"392\"/></category_list>"));

		// The returned root is only a container. Its children are the two top categories.
		assertNull(top.getDictionaryItem());
		assertEquals(2, top.getNbrOfChildren());
		CategoryItem cars = (CategoryItem) top.getChild(0).getChild(0).getDictionaryItem();
		assertEquals("Cars", cars.mName);
		// Cars, directly under Vehicles, carries picture id 385, which is Vehicles' own id.
		assertEquals(385, cars.mPicId);
		CategoryItem vans = (CategoryItem) top.getChild(0).getChild(0).getChild(0).getDictionaryItem();
		// Vans, two levels down, also gets 385, the top category's id, not its parent 500.
		assertEquals(385, vans.mPicId);
		// The expected 4 counts Vehicles, Cars, Vans and Other, so the flat list holds categories
		// at every depth.
		assertEquals(4, XmlWrapper.getCatList().size());
	}
}
