package com.galtevik;

public final class R {
	public static final class attr {
		public static final int qrcv_animTime=0x7f04017d;
		public static final int qrcv_barCodeTipText=0x7f04017e;
		public static final int qrcv_barcodeRectHeight=0x7f04017f;
		public static final int qrcv_borderColor=0x7f040180;
		public static final int qrcv_borderSize=0x7f040181;
		public static final int qrcv_cornerColor=0x7f040182;
		public static final int qrcv_cornerLength=0x7f040183;
		public static final int qrcv_cornerSize=0x7f040184;
		public static final int qrcv_customGridScanLineDrawable=0x7f040185;
		public static final int qrcv_customScanLineDrawable=0x7f040186;
		public static final int qrcv_isBarcode=0x7f040187;
		public static final int qrcv_isCenterVertical=0x7f040188;
		public static final int qrcv_isOnlyDecodeScanBoxArea=0x7f040189;
		public static final int qrcv_isScanLineReverse=0x7f04018a;
		public static final int qrcv_isShowDefaultGridScanLineDrawable=0x7f04018b;
		public static final int qrcv_isShowDefaultScanLineDrawable=0x7f04018c;
		public static final int qrcv_isShowTipBackground=0x7f04018d;
		public static final int qrcv_isShowTipTextAsSingleLine=0x7f04018e;
		public static final int qrcv_isTipTextBelowRect=0x7f04018f;
		public static final int qrcv_maskColor=0x7f040190;
		public static final int qrcv_qrCodeTipText=0x7f040191;
		public static final int qrcv_rectWidth=0x7f040192;
		public static final int qrcv_scanLineColor=0x7f040193;
		public static final int qrcv_scanLineMargin=0x7f040194;
		public static final int qrcv_scanLineSize=0x7f040195;
		public static final int qrcv_tipBackgroundColor=0x7f040196;
		public static final int qrcv_tipTextColor=0x7f040197;
		public static final int qrcv_tipTextMargin=0x7f040198;
		public static final int qrcv_tipTextSize=0x7f040199;
		public static final int qrcv_toolbarHeight=0x7f04019a;
		public static final int qrcv_topOffset=0x7f04019b;
	}
	public static final class color {
		public static final int bg_color=0x7f060022;
		public static final int contents_text=0x7f060054;
		public static final int encode_view=0x7f06006a;
		public static final int grgray=0x7f060093;
		public static final int header=0x7f060095;
		public static final int help_button_view=0x7f060099;
		public static final int help_view=0x7f06009a;
		public static final int possible_result_points=0x7f060101;
		public static final int result_image_border=0x7f060113;
		public static final int result_minor_text=0x7f060114;
		public static final int result_points=0x7f060115;
		public static final int result_text=0x7f060116;
		public static final int result_view=0x7f060117;
		public static final int sbc_header_text=0x7f06011b;
		public static final int sbc_header_view=0x7f06011c;
		public static final int sbc_layout_view=0x7f06011d;
		public static final int sbc_list_item=0x7f06011e;
		public static final int sbc_page_number_text=0x7f06011f;
		public static final int sbc_snippet_text=0x7f060120;
		public static final int share_text=0x7f06012f;
		public static final int share_view=0x7f060130;
		public static final int status_text=0x7f060132;
		public static final int status_view=0x7f060133;
		public static final int transparent=0x7f060150;
		public static final int viewfinder_frame=0x7f060161;
		public static final int viewfinder_laser=0x7f060162;
		public static final int viewfinder_mask=0x7f060163;
	}
	public static final class drawable {
		public static final int icon=0x7f0800f0;
		public static final int icon_back=0x7f0800f1;
	}
	public static final class id {
		public static final int auto_focus=0x7f090045;
		public static final int bgaqrcode_camera_preview=0x7f09004f;
		public static final int btn_add_qrcode=0x7f090059;
		public static final int btn_cancel_scan=0x7f09005a;
		public static final int btn_scan_barcode=0x7f09005f;
		public static final int decode=0x7f0900b1;
		public static final int decode_failed=0x7f0900b2;
		public static final int decode_succeeded=0x7f0900b3;
		public static final int encode_failed=0x7f0900c6;
		public static final int encode_succeeded=0x7f0900c7;
		public static final int et_qr_string=0x7f0900cc;
		public static final int iv_qr_image=0x7f090114;
		public static final int launch_product_query=0x7f090119;
		public static final int preview_view=0x7f0903d5;
		public static final int quit=0x7f0903e6;
		public static final int restart_preview=0x7f090402;
		public static final int return_scan_result=0x7f090404;
		public static final int search_book_contents_failed=0x7f09042d;
		public static final int search_book_contents_succeeded=0x7f09042e;
		public static final int tv_scan_result=0x7f0904ac;
		public static final int viewfinder_view=0x7f0904bf;
	}
	public static final class layout {
		public static final int capture=0x7f0b008d;
		public static final int main=0x7f0b013d;
	}
	public static final class mipmap {
		public static final int qrcode_default_grid_scan_line=0x7f0c00fa;
		public static final int qrcode_default_scan_line=0x7f0c00fb;
	}
	public static final class raw {
		public static final int beep=0x7f0d0000;
		public static final int realm_properties=0x7f0d0002;
	}
	public static final class string {
		public static final int app_name=0x7f0e0069;
		public static final int hello=0x7f0e017a;
	}
	public static final class styleable {
		public static final int[] QRCodeView = {
				0x7f04017d, 0x7f04017e, 0x7f04017f, 0x7f040180,
				0x7f040181, 0x7f040182, 0x7f040183, 0x7f040184,
				0x7f040185, 0x7f040186, 0x7f040187, 0x7f040188,
				0x7f040189, 0x7f04018a, 0x7f04018b, 0x7f04018c,
				0x7f04018d, 0x7f04018e, 0x7f04018f, 0x7f040190,
				0x7f040191, 0x7f040192, 0x7f040193, 0x7f040194,
				0x7f040195, 0x7f040196, 0x7f040197, 0x7f040198,
				0x7f040199, 0x7f04019a, 0x7f04019b
		};
		public static final int QRCodeView_qrcv_animTime = 0;
		public static final int QRCodeView_qrcv_barCodeTipText = 1;
		public static final int QRCodeView_qrcv_barcodeRectHeight = 2;
		public static final int QRCodeView_qrcv_borderColor = 3;
		public static final int QRCodeView_qrcv_borderSize = 4;
		public static final int QRCodeView_qrcv_cornerColor = 5;
		public static final int QRCodeView_qrcv_cornerLength = 6;
		public static final int QRCodeView_qrcv_cornerSize = 7;
		public static final int QRCodeView_qrcv_customGridScanLineDrawable = 8;
		public static final int QRCodeView_qrcv_customScanLineDrawable = 9;
		public static final int QRCodeView_qrcv_isBarcode = 10;
		public static final int QRCodeView_qrcv_isCenterVertical = 11;
		public static final int QRCodeView_qrcv_isOnlyDecodeScanBoxArea = 12;
		public static final int QRCodeView_qrcv_isScanLineReverse = 13;
		public static final int QRCodeView_qrcv_isShowDefaultGridScanLineDrawable = 14;
		public static final int QRCodeView_qrcv_isShowDefaultScanLineDrawable = 15;
		public static final int QRCodeView_qrcv_isShowTipBackground = 16;
		public static final int QRCodeView_qrcv_isShowTipTextAsSingleLine = 17;
		public static final int QRCodeView_qrcv_isTipTextBelowRect = 18;
		public static final int QRCodeView_qrcv_maskColor = 19;
		public static final int QRCodeView_qrcv_qrCodeTipText = 20;
		public static final int QRCodeView_qrcv_rectWidth = 21;
		public static final int QRCodeView_qrcv_scanLineColor = 22;
		public static final int QRCodeView_qrcv_scanLineMargin = 23;
		public static final int QRCodeView_qrcv_scanLineSize = 24;
		public static final int QRCodeView_qrcv_tipBackgroundColor = 25;
		public static final int QRCodeView_qrcv_tipTextColor = 26;
		public static final int QRCodeView_qrcv_tipTextMargin = 27;
		public static final int QRCodeView_qrcv_tipTextSize = 28;
		public static final int QRCodeView_qrcv_toolbarHeight = 29;
		public static final int QRCodeView_qrcv_topOffset = 30;
	}
}
