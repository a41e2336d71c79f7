package com.qualarel.nativeshare;

public final class R
{
	private R()
	{ }
	
	public static final class id
	{
		private id()
		{ }
		
		public static int native_share_app_icon = 2131230929;
		public static int native_share_app_name = 2131230930;
		public static int native_share_grid_view_holder = 2131230931;
	}
	
	public static final class layout
	{
		private layout()
		{ }
		
		public static int native_share_custom_dialog_holder = 2131427367;
		public static int native_share_grid_element = 2131427368;
		public static int native_share_grid_view = 2131427369;
	}
	
	public static final class style
	{
		private style()
		{ }
		
		public static int Theme_NativeShareTransparent = 2131689747;
	}
}
