/*
 * Gives a contact a display name plus derived pinyin sort data. setName turns the name into pinyin
 * units through PinyinUtils and builds an upper-case sortKey. It then picks a section letter from
 * that key, falling back to the name via CharacterParser when the key is blank, and splits the key
 * into initials and a whole spelling. The sort helpers cast this to Users to read its user type,
 * so they only work on Users instances. The derived fields are marked to skip fastjson
 * serialization and xUtils database storage.
 */
package com.valdavio.littleant.modle;

import com.alibaba.fastjson.annotation.JSONField;
import com.valdavio.littleant.utils.CharacterParser;
import com.valdavio.littleant.utils.PinyinUtils;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Contact {
	@JSONField(serialize = false)
	@Transient
	private String name;
	@JSONField(serialize = false)
	@Transient
	private String sortKey;
	@JSONField(serialize = false)
	@Transient
	private String sortLetters; // 显示数据拼音的首字母
	@JSONField(serialize = false)
	@Transient
	private SortToken sortToken = new SortToken();
	@JSONField(serialize = false)
	@Transient
	private CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * Matches runs of Chinese ideographs; parseSortKey splits on it so that only the Latin pinyin
	 * pieces remain.
	 */
	private String chReg = "[\\u4E00-\\u9FA5]+";

	public static class SortToken {
		public String simpleSpell;
		public String wholeSpell;
		public String chName;

		public SortToken() {
			simpleSpell = "";
			wholeSpell = "";
			chName = "";
		}
	}

	public Contact() {
		super();
	}

	public Contact(String name) {
		super();
		setName(name);
	}

	/**
	 * Uses name and sortKey, the same two fields that equals compares, so equal contacts always
	 * hash equally.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((sortKey == null) ? 0 : sortKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Contact other = (Contact) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (sortKey == null) {
			if (other.sortKey != null)
				return false;
		} else if (!sortKey.equals(other.sortKey))
			return false;
		return true;
	}

	/**
	 * Example: sortKey "ZHANG 张 SAN 三" loses its spaces and splits on the Chinese runs into
	 * "ZHANG" and "SAN", giving simpleSpell "ZS" and wholeSpell "ZHANGSAN". chName stays empty,
	 * and a null or empty key gives an all-empty token.
	 */
	private SortToken parseSortKey(String sortKey) {
		SortToken token = new SortToken();
		if (sortKey != null && sortKey.length() > 0) {
			String[] enStrs = sortKey.replace(" ", "").split(chReg);
			for (int i = 0, length = enStrs.length; i < length; i++) {

				if (enStrs[i].length() > 0) {
					token.simpleSpell += enStrs[i].charAt(0);
					token.wholeSpell += enStrs[i];
				}
			}
		}
		return token;
	}

	/**
	 * Returns null for a null or blank key so that setName can fall back to getSortLetter.
	 * Otherwise the first character decides: user types SGZH_WEB, SGZH_NATIVE and SGZH get "*", an
	 * A to Z letter gets itself, and anything else gets "#". For example, "LI SI" gives "L" and
	 * "3D" gives "#".
	 */
	private String getSortLetterBySortKey(String sortKey) {
		if (sortKey == null || "".equals(sortKey.trim())) {
			return null;
		}
		String sortLetter = "#";
		String sortString = sortKey.trim().substring(0, 1)
				.toUpperCase(Locale.CHINESE);
		Users users = (Users) this;
		if (users.getColUtype() != null) {
			if (users.getColUtype().equals("SGZH_WEB")
					|| users.getColUtype().equals("SGZH_NATIVE")
					|| users.getColUtype().equals("SGZH"))
				sortLetter = "*";
			else if (sortString.matches("[A-Z]"))
				sortLetter = sortString.toUpperCase(Locale.CHINESE);
		} else if (sortString.matches("[A-Z]"))
			sortLetter = sortString.toUpperCase(Locale.CHINESE);
		return sortLetter;
	}

	/**
	 * Applies the same rules as getSortLetterBySortKey, but reads the first letter of
	 * CharacterParser's spelling of the raw name, and returns "#" for a null name.
	 */
	private String getSortLetter(String name) {
		String sortLetter = "#";
		if (name != null) {
			String sortString = characterParser.getSelling(name)
					.substring(0, 1).toUpperCase(Locale.CHINESE);
			Users users = (Users) this;
			if (users.getColUtype() != null) {
				if (users.getColUtype().equals("SGZH_WEB")
						|| users.getColUtype().equals("SGZH_NATIVE")
						|| users.getColUtype().equals("SGZH"))
					sortLetter = "*";
				else if (sortString.matches("[A-Z]"))
					sortLetter = sortString.toUpperCase(Locale.CHINESE);
			} else if (sortString.matches("[A-Z]"))
				sortLetter = sortString.toUpperCase(Locale.CHINESE);
		}
		return sortLetter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		List<PinyinUnit> chineseToPinyinResource = new ArrayList<PinyinUnit>();
		PinyinUtils.chineseStringToPinyinUnit(name, chineseToPinyinResource);
		this.sortKey = PinyinUtils.getSortKey(chineseToPinyinResource)
				.toUpperCase(Locale.getDefault());
		// sortKey must be assigned first, since both the letter and the token are derived from it.
		String sortLetter = this.getSortLetterBySortKey(sortKey);
		if (sortLetter == null) {
			sortLetter = this.getSortLetter(name);
		}
		this.sortToken = parseSortKey(sortKey);
		this.sortLetters = sortLetter;
	}

	public String getSortKey() {
		return sortKey;
	}

	/**
	 * Sets only the key; sortLetters and sortToken keep the values from the last setName call.
	 */
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public SortToken getSortToken() {
		return sortToken;
	}

	public void setSortToken(SortToken sortToken) {
		this.sortToken = sortToken;
	}

	@Override
	public String toString() {
		return "Contact{" +
				"name='" + name + '\'' +
				", sortKey='" + sortKey + '\'' +
				", sortLetters='" + sortLetters + '\'' +
				", sortToken=" + sortToken +
				", characterParser=" + characterParser +
				", chReg='" + chReg + '\'' +
				'}';
	}
}
