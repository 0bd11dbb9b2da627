package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for a ShareSDK platform: a share reaches nobody and is reported back to the listener. */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	/** The share's fields, by name. */
	public static class ShareParams {
		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String url) {
			params.put("titleUrl", url);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String url) {
			params.put("imageUrl", url);
		}

		public void setImagePath(String path) {
			params.put("imagePath", path);
		}

		public void setShareType(int type) {
			params.put("shareType", type);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String url) {
			params.put("siteUrl", url);
		}

		public void setAddress(String address) {
			params.put("address", address);
		}
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike ShareSDK, nothing is sent: onComplete runs at once, on the calling thread, with a
	 * copy of the fields, and onError never runs.
	 */
	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.params));
		}
	}
}
