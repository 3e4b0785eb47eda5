/*
 * Holds one category record as six strings, filled by the six-argument constructor or by setters
 * and read through matching getters; no value is checked, so any may be null.
 */
package com.ixteren.model;

public class Category {

	/**
	 * Package-private fields, so classes in com.ixteren.model can read or write them without the
	 * accessors.
	 */
	String ID, Name, Image, OpView, Block18, Type;

	public Category() {
	}

	public Category(String id, String name, String image, String opview,
			String block18, String type) {
		this.ID = id;
		this.Name = name;
		this.Image = image;
		this.OpView = opview;
		this.Block18 = block18;
		this.Type = type;
	}

	public String getBlock18() {
		return Block18;
	}

	public String getID() {
		return ID;
	}

	public String getImage() {
		return Image;
	}

	public String getName() {
		return Name;
	}

	public String getOpView() {
		return OpView;
	}

	public String getType() {
		return Type;
	}

	public void setBlock18(String block18) {
		Block18 = block18;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setImage(String image) {
		Image = image;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setOpView(String opView) {
		OpView = opView;
	}

	public void setType(String type) {
		Type = type;
	}

}
