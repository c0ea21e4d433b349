/*
 * Map label with a name, an image string and a style kept as Object, so its type is left to the
 * implementation. Subclasses place the label at a location and show, hide or remove it.
 */
package com.braravik.inter;

import com.braravik.entity.Loc;

public abstract class TCLabel {
	private String labelName;
	private String img;
	private Object style;
	public abstract void setPosition(Loc loc) ;
	public abstract void show();
	public abstract void hide();
	public abstract void remove();
	public String getLabelName() {
		return labelName;
	}
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public Object getStyle() {
		return style;
	}
	public void setStyle(Object style) {
		this.style = style;
	}

}
