// Stand-in for the Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean), which can't be had
// here: only the platform the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}
