/*
 * Builds a tree where each node holds an arbitrary item, a link to its parent and a list of child
 * nodes. The child list stays null until addChild, appendDictionary or concateDictionary first
 * creates it, so the counting and lookup methods treat a null list as zero children. Most
 * positional methods index this node's own children, but hasChildren and getNbrOfChildren(int)
 * look one level lower, at the chosen child's children.
 */
package com.dc.ibuywesell.utilities;

import java.util.ArrayList;

public class Dictionary {
	private ArrayList<Dictionary> mChildren;
	private Object mItem;	
	private Dictionary mParentNode;
	public Dictionary(Object item, Dictionary parent) {
		mItem = item;
		mParentNode = parent;		
	}
	public Dictionary getParentNode() {
		return mParentNode;
	}	
	public int getNbrOfChildren() {
		return mChildren == null ? 0 : mChildren.size();		
	}
	
	//check if the given position is a valid element in the parent node
	public boolean isPositionValid(int position) {
		// True only when a child list exists and position is below its size, so a node with no
		// children rejects every position.
		if (mChildren == null || position >= mChildren.size()) {
			return false;
		}
		return true;
	}
	
	//check if the element at the given position has children
	public boolean hasChildren(int position) {
		if (getNbrOfChildren(position) > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Counts the children of the child at position: with children [a, b] where b has three
	 * children, position 1 gives 3.
	 */
	public int getNbrOfChildren(int position){
		if (mChildren != null){
			Dictionary child_i = mChildren.get(position);
			if(child_i != null && child_i.mChildren != null){
				return child_i.mChildren.size();
			}
		}
		return 0;
	}
	
	public void addChild(Object item){
		if(mChildren == null){
			mChildren = new ArrayList<Dictionary>(); 
		}
		mChildren.add(new Dictionary(item, this));
	}
	
	/**
	 * The node is added as it is, and its parent link is not changed to this node.
	 */
	public void appendDictionary(Dictionary dictionary){
		if(mChildren == null){
			mChildren = new ArrayList<Dictionary>(); 
		}
		mChildren.add(dictionary);		
	}
	/**
	 * Moves in the other dictionary's child nodes without copying them, so both dictionaries share
	 * those nodes and their parent links still name the other one; the other dictionary must
	 * already have a child list.
	 */
	public void concateDictionary(Dictionary dictionary){
		if (mChildren == null) {
			mChildren = new ArrayList<Dictionary>();
		}		
		mChildren.addAll(dictionary.getmChildren());
	}
	
	public Dictionary getChild(int position){
		return mChildren == null ? null : mChildren.get(position);		
	}
	
	/**
	 * Requires at least one child.
	 */
	public Dictionary getLastChild(){
		return getChild(mChildren.size() - 1);
	}
	
	public Object getDictionaryItem(){
		return mItem;
	}
	
	public boolean removeChild(Dictionary d){
		return mChildren != null? mChildren.remove(d) : false;		
	}
	
	public void debugPrintDictionary(){
		System.out.println("Dictionary.debugPrintDictionary() name= " + mItem);
		int size = getNbrOfChildren();
		for(int i = 0; i < size; i++){
			Dictionary tree = mChildren.get(i);
			tree.debugPrintDictionary();
		}
	}
	public Dictionary removeChild(int i) {
		return mChildren != null ? mChildren.remove(i) : null;
	}
	/**
	 * Returns the live list, so changes made through it change this node; it is null when no child
	 * was ever added.
	 */
	public ArrayList<Dictionary> getmChildren() {
		return mChildren;
	}
	public void setmChildren(ArrayList<Dictionary> mChildren) {
		this.mChildren = mChildren;
	}	
}
