/*
 * Holds a photo URL, an SVG URL and the isShouxie flag for one piece of homework. The URLs read
 * null and the flag reads false until they are set.
 */
package com.valdavio.littleant.modle;

public class HomeWordChangeWrite {
	private String photoUrl;
	private String svgUrl;
	private boolean isShouxie;

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSvgUrl() {
		return svgUrl;
	}

	public void setSvgUrl(String svgUrl) {
		this.svgUrl = svgUrl;
	}

	public boolean isShouxie() {
		return isShouxie;
	}

	public void setIsShouxie(boolean isShouxie) {
		this.isShouxie = isShouxie;
	}

}
