package com.jaldarix.botification_icon;

public final class R {

	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int notification = 0x7f07008e;
		public static final int notification_small = 0x7f070097;
	}
}
