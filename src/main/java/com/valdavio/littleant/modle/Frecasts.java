package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.List;

public class Frecasts implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CastsWeather> casts;

	public List<CastsWeather> getCasts() {
		return casts;
	}

	public void setCasts(List<CastsWeather> casts) {
		this.casts = casts;
	}

}
