/*
 * Turns XML replies from the marketplace server into app objects, each static method running its
 * own namespace-aware XmlPullParser pass over one InputStream read as UTF-8. Each method walks
 * parser events until END_DOCUMENT, reads the attributes of the element names it knows and skips
 * all others. An exception inside the parse loop is caught and printed, and the method then
 * returns a default or whatever it had built so far. The category, place, currency and condition
 * parsers store each list's last_modified value in GlobalData, and parseLastModifedList later
 * checks new values against GlobalData to report which list is stale. parseSearchResultList reads
 * GlobalData's category and currency data, so that data must be loaded before it runs.
 */
package com.dc.ibuywesell.utilities;

import android.util.Log;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdImageObject;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.entities.ConditionItem;
import com.dc.ibuywesell.entities.CurrencyItem;
import com.dc.ibuywesell.entities.IbwsUser;
import com.dc.ibuywesell.entities.MarketListItem;
import com.dc.ibuywesell.entities.PlaceItem;
import com.dc.ibuywesell.entities.WatchListItem;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class responsible for parsing XML data
 */
public class XmlWrapper {

	/**
	 * Flat list of every category and subcategory from the latest parseCategoryList call, in
	 * document order. It is static, so each parse clears it and every caller of getCatList sees
	 * the same instance.
	 */
	private static ArrayList<CategoryItem> mCatList = new ArrayList<CategoryItem>();

	/**
	 * Every member is static, so the private constructor keeps the class from being instantiated.
	 */
	private XmlWrapper() {
	};

	/**
	 * Element names are compared with equals, so they must match exactly. Because the factory is
	 * namespace-aware, getName gives the local name and a namespace prefix does not affect the
	 * match.
	 */
	private static final String TAG_CATEGORY_MAIN = "category_list";
	private static final String TAG_CATEGORY = "category";
	private static final String TAG_SUB_CATEGORY = "subcategory";
	private static final String TAG_PLACE_MAIN = "place_list";
	private static final String TAG_PLACE = "place";
	private static final String TAG_CURRENCY_MAIN = "currency_list";
	private static final String TAG_CURRENCY = "currency";
	private static final String TAG_AD_LIST = "ad_list";
	private static final String TAG_ADS = "ads";
	private static final String TAG_MOD_LIST = "list";
	private static final String TAG_CONDITION = "condition";
	private static final String TAG_CONDITION_MAIN = "condition_list";

	/**
	 * Builds a tree of CategoryItem under a Dictionary root, using child as a cursor to the node
	 * that receives new items. A category start tag adds its item under the cursor. A subcategory
	 * start tag first moves the cursor to the last child added and then adds the item there, and
	 * its end tag moves the cursor back to the parent. Once every subcategory tag is closed, the
	 * cursor is back at the root, so the returned node is the root of the whole tree.
	 */
	public static Dictionary parseCategoryList(InputStream in) {
		// The root is built from two nulls and carries no category of its own. It only holds the
		// top-level categories as children.
		Dictionary topNode = new Dictionary(null, null);
		Dictionary child = topNode;
		// The flat list is emptied first so that it mirrors only this document and not the items
		// from an earlier call.
		mCatList.clear();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals(TAG_CATEGORY_MAIN)) {
						int attCount = xpp.getAttributeCount();
						for (int i = 0; i < attCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("last_modified")) {
								// The list's time stamp goes to global state before any category
								// is read; a later parse failure clears it again.
								GlobalData.setCategoryLastModified(atValue);
							}
						}
					} else if (xpp.getName().equals(TAG_SUB_CATEGORY)) {
						// descend into the last added category
						child = child.getLastChild();
					}

					// This check runs after the cursor has descended for a subcategory, so the new
					// item lands under the category it is nested in.
					if (xpp.getName().equals(TAG_SUB_CATEGORY)
							|| xpp.getName().equals(TAG_CATEGORY)) {
						int attCount = xpp.getAttributeCount();
						CategoryItem categoryItem = new CategoryItem();

						for (int i = 0; i < attCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("name")) {
								categoryItem.setName(atValue);
							} else if (atName.equals("picture")) {
								// Dashes become underscores and the .png suffix is dropped, so
								// "car-parts.png" is stored as "car_parts".
								if (atValue.contains("-")) {
									atValue = atValue.replace("-", "_");
								}
								atValue = atValue.replace(".png", "");
								categoryItem.setPicture(atValue);
							} else if (atName.equals("id")) {
								// Integer.parseInt throws on a non-numeric id, and that exception
								// ends the whole parse through the catch below.
								categoryItem.setId(Integer.parseInt(atValue));
								Log.i("iBuyweSell", "parseCategoryList()"
										+ " name= " + categoryItem.mName
										+ " cat_id= " + categoryItem.mId);
							}
						}
						// get the parent to get the picture if any..
						CategoryItem parentCat = (CategoryItem) child
								.getDictionaryItem();
						// Picture ids are inherited down the tree. A top-level category has the
						// item-less root as parent and takes its own id, while a nested one copies
						// its parent's picture id. For example, category 5 gets picture id 5, its
						// subcategory 12 gets 5, and a subcategory under 12 also gets 5.
						if (parentCat != null)
							categoryItem.setPictureId(parentCat.mPicId);
						else
							categoryItem.setPictureId(categoryItem.mId);
						// Each item is placed both in the flat list and under the cursor node, so
						// the two views stay in step.
						mCatList.add(categoryItem);
						child.addChild(categoryItem);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equals(TAG_SUB_CATEGORY)) {
						// Closing a subcategory pops the cursor one level, which balances the
						// descent made at its start tag.
						child = child.getParentNode();
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// A malformed document or a non-numeric id ends the parse here. The items added so far
			// stay in both the tree and the flat list, and the cleared time stamp has the list
			// fetched again.
			GlobalData.setCategoryLastModified(null);
			e.printStackTrace();
		}
		// For a well-formed document the cursor has returned to the root here, so the caller
		// receives the complete tree.
		return child;
	}

	/**
	 * Returns the shared static list itself. The next parseCategoryList call empties and refills
	 * this same instance.
	 */
	public static ArrayList<CategoryItem> getCatList() {
		return mCatList;
	}

	/**
	 * Collects place elements into PlaceItem objects, keeping the name and the numeric code and
	 * ignoring coordinates. The list's last_modified value goes to GlobalData. On failure that
	 * time stamp is cleared and the places read so far are still returned.
	 */
	public static PlaceItem[] parsePlaceList(InputStream in) {

		ArrayList<PlaceItem> list = new ArrayList<PlaceItem>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals(TAG_PLACE_MAIN)) {
						int attCount = xpp.getAttributeCount();
						for (int i = 0; i < attCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("last_modified")) {
								GlobalData.setLocationLastModified(atValue);
							}
						}
					} else if (xpp.getName().equals(TAG_PLACE)) {
						PlaceItem csi = new PlaceItem();
						int attCount = xpp.getAttributeCount();
						for (int i = 0; i < attCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("name")) {
								csi.mPlaceName = atValue;
							} else if (atName.equals("latitude")) {
								// ignored
							} else if (atName.equals("longitude")) {
								// ignored
							} else if (atName.equals("code")) {
								// A non-numeric code throws, and the catch clears the location
								// time stamp so the list is treated as not current.
								csi.mPlaceCode = Integer.parseInt(atValue);
								Log.i("iBuyweSell", "parsePlaceList() name= "
										+ csi.mPlaceName + " code= " + csi.mPlaceCode);
							}
						}
						list.add(csi);
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			GlobalData.setLocationLastModified(null);
			e.printStackTrace();
		}
		// The list is copied through an Object array with a cast per entry, which keeps document
		// order. An empty or unreadable stream gives an empty array, not null.
		Object[] data = list.toArray();
		PlaceItem[] places = new PlaceItem[data.length];

		for (int i = 0; i < places.length; i++) {
			places[i] = (PlaceItem) data[i];
		}
		return places;
	}

	/**
	 * Builds one CurrencyItem per currency element from its name, full_name, symbol and code. A
	 * missing code stays -1 and missing strings stay null. On failure the currency time stamp is
	 * cleared and the items read so far are returned.
	 */
	public static CurrencyItem[] parseCurrencyList(InputStream in) {
		ArrayList<CurrencyItem> list = new ArrayList<CurrencyItem>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals(TAG_CURRENCY_MAIN)) {
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("last_modified")) {
								GlobalData
										.setCurrencyListLastModified(atValue);
							}
						}
					} else if (xpp.getName().equals(TAG_CURRENCY)) {
						int attribCount = xpp.getAttributeCount();
						String name = null;
						String fullName = null;
						String symbol = null;
						int code = -1;
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("name")) {
								name = atValue;
							} else if (atName.equals("full_name")) {
								fullName = atValue;
							} else if (atName.equals("symbol")) {
								symbol = atValue;
							} else if (atName.equals("code")) {
								code = Integer.parseInt(atValue);
								// The log shows only the name read before the code attribute, so
								// it prints null when code comes first in the element.
								Log.i("iBuyweSell",
										"parseCurrencyList() name= " + name
												+ " code= " + code);
							}
						}
						// A currency element always yields an item, even with no attributes, in
						// which case it carries nulls and code -1.
						CurrencyItem currency = new CurrencyItem(name, fullName,
								symbol, code);
						list.add(currency);
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			GlobalData.setCurrencyListLastModified(null);
			e.printStackTrace();
		}
		// The array is sized to the list, so toArray fills it in place in document order.
		CurrencyItem[] currencies = new CurrencyItem[list.size()];
		list.toArray(currencies);
		return currencies;
	}

	/**
	 * Same pattern as parseCurrencyList for condition elements: each gives a ConditionItem with
	 * its name (null if missing) and code (-1 if missing). A failed parse clears the condition
	 * time stamp.
	 */
	public static ConditionItem[] parseConditionList(InputStream in) {
		ArrayList<ConditionItem> list = new ArrayList<ConditionItem>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals(TAG_CONDITION_MAIN)) {
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("last_modified")) {
								GlobalData
										.setConditionListLastModified(atValue);
							}
						}
					} else if (xpp.getName().equals(TAG_CONDITION)) {
						int attribCount = xpp.getAttributeCount();
						String name = null;
						int code = -1;
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("name")) {
								name = atValue;
							} else if (atName.equals("code")) {
								code = Integer.parseInt(atValue);
								Log.i("iBuyweSell",
										"parseConditionList() name= " + name
												+ " code= " + code);
							}
						}
						// One ConditionItem is added per condition element, whether or not its
						// attributes were present.
						ConditionItem condition = new ConditionItem(name, code);
						list.add(condition);
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			GlobalData.setConditionListLastModified(null);
			e.printStackTrace();
		}
		ConditionItem[] conditions = new ConditionItem[list.size()];
		list.toArray(conditions);
		return conditions;
	}

	/**
	 * Builds a flat Dictionary whose children are AdItem objects, one per ads element. The start
	 * tag's attributes fill a working adItem, and text content fills its mInfo. The end tag copies
	 * the working item into a fresh AdItem, fills in location, category name and currency symbol,
	 * and adds the copy to the root. An exception anywhere ends the parse, and ads already added
	 * stay in the returned root.
	 */
	public static Dictionary parseSearchResultList(InputStream in) {
		Dictionary topNode = new Dictionary(null, null);
		try {
			// The category array is read once, before parsing, and is used to look up a name for
			// each finished ad.
			CategoryItem[] cat_items = GlobalData.getCategoryList();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			AdItem adItem = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals(TAG_AD_LIST)) {
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("tot_nbr_of_ads")) {
								// An empty tot_nbr_of_ads leaves SEARCH_RESULT_TOTAL at whatever
								// value an earlier search stored.
								if (!atValue.equals(""))
									GlobalData.SEARCH_RESULT_TOTAL = Integer
											.parseInt(atValue);
							}
						}
					}
					if (xpp.getName().equals(TAG_ADS)) {
						// mInfo stays "no info" unless a text event arrives while this ad is open.
						adItem = new AdItem();
						adItem.mInfo = "no info";
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("title")) {
								adItem.mTitle = atValue;
							} else if (atName.equals("code")) {
								adItem.setAdId(Integer.parseInt(atValue));
							} else if (atName.equals("price")) {
								adItem.mPrice = atValue;
							} else if (atName.equals("category_id")) {
								// Empty numeric attributes are skipped, so those fields keep
								// whatever value a new AdItem starts with.
								if (!atValue.equals(""))
									adItem.mCat_id = Integer.parseInt(atValue);
							} else if (atName.equals("location_id")) {
								if (!atValue.equals(""))
									adItem.mLoc_id = Integer.parseInt(atValue);
							} else if (atName.equals("created")
									|| atName.equals("date")) {
								if (!atValue.equals("")) {
									// Only the part before the first space is kept, so a value "X
									// Y" is stored as "X".
									String dates[] = atValue.split(" ");
									adItem.mDate = dates[0];
								}
							} else if (atName.equals("image_id")) {
								if (!atValue.equals(""))
									adItem.mImg_id = Integer.parseInt(atValue);
							} else if (atName.equals("picture")) {
								adItem.setThumbImageUrl(atValue);
							} else if (atName.equals("currency_id")) {
								if (!atValue.equals(""))
									adItem.mCurencyId = Integer
											.parseInt(atValue);
							} else if (atName.equals("cond_id")) {
								if (!atValue.equals(""))
									adItem.mCondId = Integer.parseInt(atValue);
							} else if (atName.equals("negotiable")) {
								// Only the exact value "1" makes the price negotiable. Any other
								// non-empty value sets it to false.
								if (!atValue.equals(""))
									adItem.mPriceNegotiable = atValue
											.equals("1");
							} else if (atName.equals("video")) {
								if (!atValue.equals("")) {
									adItem.video = atValue;
								}
							} else if (atName.equals("type")) {
								if (!atValue.equals("")) {
									adItem.mAdType = atValue;
								}
							}
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// The null check means an ads end tag adds something only after a matching
					// start tag opened an ad. The stored AdItem is a separate object from the
					// working adItem.
					if (xpp.getName().equals(TAG_ADS) && adItem != null) {
						AdItem child = new AdItem();
						child.mTitle = adItem.mTitle;
						child.mPrice = adItem.mPrice;
						child.mCat_id = adItem.mCat_id;
						child.mLoc_id = adItem.mLoc_id;
						child.mDate = adItem.mDate;
						child.mImg_id = adItem.mImg_id;
						child.mInfo = adItem.mInfo;
						child.mCurencyId = adItem.mCurencyId;
						child.mCondId = adItem.mCondId;
						child.mPriceNegotiable = adItem.mPriceNegotiable;
						child.mAdType = adItem.mAdType;
						child.setThumbImageUrl(adItem.getThumbImageUrl());
						child.setAdId(adItem.getAdId());
						child.video = adItem.video;
						// default location when none is given
						if (child.mLoc_id <= 0)
							child.mLoc_id = 1;
						// Linear scan by category id in which the first match supplies the name.
						// With no match, no category name is set on the ad.
						for (CategoryItem item : cat_items) {
							if (item.mId == child.mCat_id) {
								System.out
										.println("XmlWrapper.parseSearchResultList() NAME= "
												+ item.mName);
								child.setCategoryName(item.mName);
								break;
							}
						}
						// The symbol comes from the currency whose id the ad carries. If this
						// lookup throws, the catch ends the parse and only the ads added before
						// this one are returned.
						child.setCurrencySymbol(GlobalData.getInstance()
								.getCurrencyById(child.mCurencyId).getSymbol());
						topNode.addChild(child);
						// Resetting adItem keeps text that appears between ads from overwriting a
						// finished ad, and makes a stray ads end tag add nothing.
						adItem = null;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// If an ad has several text events, the last trimmed one wins, and
					// whitespace-only text leaves mInfo as "".
					if (xpp.getText() != null && adItem != null) {
						adItem.mInfo = xpp.getText().trim();
					}
				}

				eventType = xpp.next();
			}
			// The stream is closed only when parsing reaches the end. On the exception path this
			// method does not close it.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topNode;
	}

	/**
	 * Method for parsing the reply to placing an ad.
	 * 
	 * @param in
	 *            InputStream
	 * @return int id (id of the placed ad if successful; (-1) otherwise).
	 */
	public static int parsePlaceAdResult(InputStream in) {
		// Stays -1 unless an ad element with a numeric id is read. With several ad elements the
		// last id wins, and a non-numeric id keeps the value read before it.
		int ret_value = -1;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("ad")) {
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);

							// A non-numeric id throws here, and the catch returns ret_value
							// unchanged.
							if (atName.equals("id")) {
								// return value is the ad id
								ret_value = Integer.parseInt(atValue);
							}
						}
					}
				}

				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret_value;
	}

	/**
	 * Method for parsing the picture list of a given ad.
	 * 
	 * @param in
	 *            InputStream
	 * @param aItem
	 *            AdItem (Item the picture belongs to)
	 * @return int - nbr of pictures added to the given item.
	 */
	public static int parseAdPicturesList(InputStream in, final AdItem aItem) {
		// Counts the picture end tags that led to an image being added to aItem, so after a
		// failure it reports only the images added before the error.
		int nbr_of_pictures = 0;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			AdImageObject imageObj = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// A new imageObj is made at every start tag, whatever its name, so the values
					// copied at a picture end tag come from the latest start tag. For a picture
					// element with no child elements, that is the picture element itself.
					imageObj = new AdImageObject();
					if (xpp.getName().equals("picture")) {
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("name")) {
								imageObj.mAdImage = atValue;
							} else if (atName.equals("thname")) {
								imageObj.mAdThumbImage = atValue;// the small
																	// image
																	// version
							} else if (atName.equals("last_modified")) {
								imageObj.mLastModified = atValue;
							} else if (atName.equals("code")) {
								imageObj.mID = Integer.parseInt(atValue);
							}
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equals("picture") && imageObj != null) {
						// The object handed to aItem is a separate copy, not imageObj itself.
						AdImageObject copy = new AdImageObject();
						copy.mAdImage = imageObj.mAdImage;
						copy.mAdThumbImage = imageObj.mAdThumbImage;
						copy.mLastModified = imageObj.mLastModified;
						copy.mID = imageObj.mID;
						aItem.addAdImageObject(copy);
						++nbr_of_pictures;
					}
				}

				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return nbr_of_pictures;
	}

	/**
	 * Method for parsing the xml in response to a user login/signin.
	 * 
	 * @param in
	 *            InputStream
	 * @return IbwsUser if successful, else null if failed...
	 */
	public static IbwsUser parseLoginInfo(InputStream in) {
		// Stays null unless a user element is read, and with several user elements the last one
		// wins. Any exception resets it to null, even if a user was already built.
		IbwsUser returnUser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Logs every event, and getName returns null for text and document events, so some
				// lines print null.
				Log.i("iBuyweSell", "parseLoginInfo() name= " + xpp.getName());
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("user")) {
						returnUser = new IbwsUser();
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							Log.i("iBuyweSell", "parseLoginInfo() name= "
									+ atName + " value= " + atValue);
							if (atName.equals("id")) {
								returnUser.mUserId = atValue;
							} else if (atName.equals("email")) {
								returnUser.mEmail = atValue;
							} else if (atName.equals("first_name")) {
								returnUser.mFirstName = atValue;
							} else if (atName.equals("last_name")) {
								returnUser.mLastName = atValue;
							} else if (atName.equals("phone_number")) {
								returnUser.mPhoneNr = atValue;
							}
						}
					}
				}

				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Login counts as failed on any parse error, so a partly read user is never returned.
			returnUser = null;
		}
		return returnUser;

	}

	/**
	 * Works like parseLoginInfo but reads only the id attribute, so the other user fields keep
	 * their defaults. It returns null when no user element is found or the parse fails.
	 */
	public static IbwsUser parseSignupInfo(InputStream in) {
		IbwsUser returnUser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				Log.i("iBuyweSell", "parseSignupInfo() name= " + xpp.getName());
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("user")) {
						returnUser = new IbwsUser();
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							Log.i("iBuyweSell", "parseSignupInfo() name= "
									+ atName + " value= " + atValue);
							if (atName.equals("id")) {
								returnUser.mUserId = atValue;
							}
						}
					}
				}

				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			returnUser = null;
		}
		return returnUser;

	}

	/**
	 * Method for parsing xml file w top searches.
	 * 
	 * @param in
	 *            InputStream
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> paserPopularSearchRequest(InputStream in) {
		// Returns the name attribute of each search element in document order, with duplicates
		// kept. On failure, the names read so far are returned.
		ArrayList<String> mSearches = new ArrayList<String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("search")) {
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("name")) {
								mSearches.add(atValue);
							}
						}
					}
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mSearches;
	}

	/**
	 * Method for parsing if a picture for a ibws_ad has been successfully
	 * uploaded..
	 * 
	 * @param in
	 *            InputStream
	 * @return int - code of the error element, 100 if there is none, -1 if the reply does not parse.
	 */
	public static int parsePlaceImageReplyCode(InputStream in) {
		// 100 stands for no error element. With several error elements the last code read wins,
		// and a failed parse returns -1.
		int status_code = 100;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Only the code attribute of error elements is read. Success or other elements
					// leave status_code at 100.
					if (xpp.getName().equals("error")) {
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);

							if (atName.equals("code")) {
								status_code = Integer.parseInt(atValue);
							}
						}
					}
				}
				eventType = xpp.next();

			}
		} catch (Exception e) {
			status_code = -1;
			e.printStackTrace();
		}
		return status_code;
	}

	/**
	 * Method for parsing the reply to contacting a seller.
	 * 
	 * @param in
	 *            InputStream
	 * @return int (code of the error element, 100 if there is none, -1 if the reply does not parse)
	 */
	public static int parseContactSellerReplyCode(InputStream in) {
		// Same rule as the image reply: 100 when no error element is present, otherwise the last
		// code read, and -1 for a failed parse.
		int status_code = 100;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("error")) {
						Log.i("iBuyweSell",
								"parseContactSellerReplyCode, error");
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);

							if (atName.equals("code")) {
								status_code = Integer.parseInt(atValue);
							}
						}
					} else if (xpp.getName().equals("success")) {
						// The success element is only logged and does not change status_code, so a
						// reply that has both elements still returns the error code.
						Log.i("iBuyweSell",
								"parseContactSellerReplyCode, success");
					}
				}
				eventType = xpp.next();

			}
		} catch (Exception e) {
			status_code = -1;
			e.printStackTrace();
		}
		return status_code;
	}

	/**
	 * Method for confirming if an ad has been successfully changed.
	 * 
	 * @param in
	 *            InputStream
	 * @return boolean (false if the error code is 400 or the reply does not parse, else true).
	 */
	public static boolean parseEditAdResult(InputStream in) {
		// 100 means no error element has been seen. Any other code except 400 is also reported as
		// success below.
		int status_code = 100;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("error")) {
						Log.i("iBuyweSell",
								"parseContactSellerReplyCode, error");
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);

							if (atName.equals("code")) {
								status_code = Integer.parseInt(atValue);
							}
						}
					} else if (xpp.getName().equals("success")) {
						Log.i("iBuyweSell",
								"parseContactSellerReplyCode, success");
					}
				}
				eventType = xpp.next();

			}
		} catch (Exception e) {
			// A failed parse is mapped to 400 so that it reads as failure in the return below.
			status_code = 400;
			e.printStackTrace();
		}
		// Code 400 and a failed parse count as failure. Any other code, or no error element,
		// gives true.
		return status_code == 400 ? false : true;
	}

	/**
	 * Method for parsing the xml list of user watches.
	 * 
	 * @param in
	 *            InputStream
	 * @return ArrayList<WatchListItem>
	 */
	public static ArrayList<WatchListItem> parseWatchList(InputStream in) {
		// Builds one WatchListItem per watch element, in document order. On failure, the watches
		// read so far are returned.
		ArrayList<WatchListItem> watchList = new ArrayList<WatchListItem>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("watch")) {
						int attribCount = xpp.getAttributeCount();
						// Defaults for missing attributes are id "-1", empty strings for value,
						// prices and date, duration 0 and currency 1.
						String itemID = "-1", val = "", priceFrom = "", priceTo = "", date = "";
						long duration = 0;
						int currency = 1;

						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("id")) {
								itemID = atValue;
							} else if (atName.equals("value")) {
								val = atValue;
							} else if (atName.equals("price_from")) {
								priceFrom = atValue;
							} else if (atName.equals("price_to")) {
								priceTo = atValue;
							} else if (atName.equals("duration")) {
								// A non-numeric duration or currency throws and ends the parse, so
								// the watch being read is not added.
								duration = Long.parseLong(atValue);
							} else if (atName.equals("date")) {
								date = atValue;
							} else if (atName.equals("currency")) {
								currency = Integer.parseInt(atValue);
							}
						}
						WatchListItem item = new WatchListItem(itemID, val,
								priceFrom, priceTo, currency, duration, date);
						watchList.add(item);
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return watchList;
	}

	/**
	 * Method for parsing the status of a watch modification; FALSE if the
	 * error code is 400 or the reply does not parse, and TRUE otherwise.
	 * 
	 * @param in
	 *            InputStream
	 * @return boolean
	 */
	public static boolean parseModifyWatchResult(InputStream in) {
		// 100 means no error element was seen. As with edits, only code 400 or a failed parse
		// turns the result false.
		int status_code = 100;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("error")) {
						Log.i("iBuyweSell",
								"parseContactSellerReplyCode, error");
						int attribCount = xpp.getAttributeCount();
						for (int i = 0; i < attribCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);

							if (atName.equals("code")) {
								status_code = Integer.parseInt(atValue);
							}
						}
					} else if (xpp.getName().equals("watch")
							|| xpp.getName().equals("success")) {
						// Watch and success elements are only logged and do not affect
						// status_code.
						Log.i("iBuyweSell",
								"parsePlaceWatchresult, success");
					}
				}
				eventType = xpp.next();

			}
		} catch (Exception e) {
			status_code = 400;
			e.printStackTrace();
		}
		// As in parseEditAdResult, only code 400 or a failed parse gives false.
		return status_code == 400 ? false : true;
	}

	/**
	 * Method for parsing the list of ibuywesell active markets.
	 * 
	 * @param in
	 *            InputStream
	 * @return ArrayList<MarketListItem>
	 */
	public static ArrayList<MarketListItem> parseMarketList(InputStream in) {
		// Builds one MarketListItem per market element from its name and code, both kept as
		// strings. On failure, the markets read so far are returned.
		ArrayList<MarketListItem> marketList = new ArrayList<MarketListItem>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("market")) {
						int attCount = xpp.getAttributeCount();
						// A market without a name or code attribute gets "" for that field, not
						// null.
						String marketName = "", marketCode = "";
						for (int i = 0; i < attCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("name")) {
								marketName = atValue;
							} else if (atName.equals("code")) {
								marketCode = atValue;
							}
						}
						MarketListItem item = new MarketListItem(marketName,
								marketCode);
						marketList.add(item);
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return marketList;

	}

	/**
	 * Method parses last modified date for categories, currencies, conditions
	 * and locations.
	 * 
	 * @param in
	 *            InputStream
	 * @return int (status=0 is application is up2date, =1 if catList out of
	 *         date, =2 if loclist out of date, =3 if cond list out of date & =4
	 *         if currency list is out of date).
	 */
	public static int parseLastModifedList(InputStream in) {
		// Walks list elements in document order and returns at the first one GlobalData reports as
		// out of date. The code returned therefore depends on document order, not on which number
		// is smallest. It returns 0 when every known list is current, for unknown list names, or
		// after a parse failure.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals(TAG_MOD_LIST)) {
						// Attributes are read by position, not by name. The first attribute must
						// be the list name and the second its time stamp, so their order in the
						// element matters.
						String timeNme = xpp.getAttributeValue(0);
						String val = xpp.getAttributeValue(1);
						Log.i("iBuyweSell",
								"ParseLastModList, name= " + timeNme + " value= " + val);
						// For example, a list element whose first attribute is "place_list" and
						// whose value GlobalData rejects returns 2, as long as no earlier element
						// returned first.
						if (timeNme.equals("category_list")) {
							Log.i("iBuyweSell",
									"CatList uptodate= "
											+ GlobalData
													.isCategoryListUpToDate(val));
							if (!GlobalData.isCategoryListUpToDate(val)) {
								return 1;
							}
						} else if (timeNme.equals("place_list")) {
							Log.i("iBuyweSell",
									"LocList uptodate= "
											+ GlobalData
													.isLocationListUpToDate(val));
							if (!GlobalData.isLocationListUpToDate(val)) {
								return 2;
							}
						} else if (timeNme.equals("condition_list")) {
							Log.i("iBuyweSell",
									"CondList uptodate= "
											+ GlobalData
													.isConditionListUpToDate(val));
							if (!GlobalData.isConditionListUpToDate(val)) {
								return 3;
							}
						} else if (timeNme.equals("currency_list")) {
							Log.i("iBuyweSell",
									"CurrencyList uptodate= "
											+ GlobalData
													.isCurrencyListUpToDate(val));
							if (!GlobalData.isCurrencyListUpToDate(val)) {
								return 4;
							}
						}
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the id of the last category element as an int, or 0 when there is none. A parse
	 * error keeps the id read before it.
	 */
	public static int parseCategoryID(InputStream in) {
		String value = "0";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals(TAG_CATEGORY)) {
						int attCount = xpp.getAttributeCount();
						for (int i = 0; i < attCount; i++) {
							String atName = xpp.getAttributeName(i);
							String atValue = xpp.getAttributeValue(i);
							if (atName.equals("id")) {
								value = atValue;
							}
						}
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This parseInt runs outside the try, so a non-numeric id attribute throws
		// NumberFormatException to the caller instead of being caught.
		return Integer.parseInt(value);
	}

}
