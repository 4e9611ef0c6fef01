package com.ixmevia.fileutil2;

public final class R {
	private R() {

	}

	public static final class string {
		public static final int app_name = 2131623980;

		public static final int internal_storage = 2131623991;

		private string() {

		}
	}

	public static final class drawable {
		public static final int ic_provider = 2131230816;

		private drawable() {
		}
	}
}
