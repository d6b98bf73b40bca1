/*
 * Holds the text and the 1-based icon number for one row of ProgramsListAdapter.
 */
package com.calronex.CalroNex;

//ONE ROW OF THE MY PROGRAMS LIST: ITS NAME AND ICON NUMBER
public class ItemDetails {
	private String name;
	/**
	 * Counts from 1; ProgramsListAdapter subtracts 1 to index its icon array.
	 */
	private int imageNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImageNumber() {
		return imageNumber;
	}

	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}
}
