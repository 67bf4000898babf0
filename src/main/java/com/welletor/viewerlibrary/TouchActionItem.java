/*
 * Holds one touch action, its type and coordinates, fixed in the constructor and read through
 * getters.
 */
package com.welletor.viewerlibrary;

class TouchActionItem {
	/**
	 * DMDViewer uses these values as the state of its gesture handling.
	 */
	public static enum TouchActionItemType {
		TouchStart, TouchMove, TouchEnd, TouchZoom, TouchPinchZoom
	};

	private TouchActionItemType actionType;
	private float x, y;
	
	public TouchActionItem(TouchActionItemType at, float x, float y) {
		actionType = at;
		this.x = x;
		this.y = y;
	}
	
	public TouchActionItemType getActionType() {
		return actionType;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}

}
