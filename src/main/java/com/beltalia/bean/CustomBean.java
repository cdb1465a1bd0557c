/*
 * Read-only view of a user's profile: image and display name, plus a nested Info with personal
 * details and a list of interests. Neither class has setters or constructors, so no code here
 * assigns the fields.
 */
package com.beltalia.bean;

import java.util.List;

/**
 * 用户主页的用户信息，由Gson填充
 */
public class CustomBean {
	private String image;
	private String displayName;
	private Info info;

	public String getImage() {
		return image;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Info getInfo() {
		return info;
	}

	public static class Info {
		private String marriage;
		private String gender;
		private String birth;
		private String identity;
		private List<String> interest;

		public String getMarriage() {
			return marriage;
		}

		public String getGender() {
			return gender;
		}

		public String getBirth() {
			return birth;
		}

		public String getIdentity() {
			return identity;
		}

		public List<String> getInterest() {
			return interest;
		}
	}
}
