// Stand-in for the ad SDK's AdSize: the banner size (width and height in dp, and its type name).
package com.qq.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private final int width;
	private final int height;
	private final String type;

	public AdSize() {
		this(320, 50, "banner");
	}

	private AdSize(int width, int height, String type) {
		this.width = width;
		this.height = height;
		this.type = type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getType() {
		return type;
	}
}
