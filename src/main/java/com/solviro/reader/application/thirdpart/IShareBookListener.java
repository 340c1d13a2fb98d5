/*
 * One callback for each place a book can be shared to; the implementer does the actual sharing.
 */
package com.solviro.reader.application.thirdpart;

/**
 * 分享一本书的各个去处
 */
public interface IShareBookListener {
	void shareToWeiXinUser();

	void shareToWeiXinFriendZone();

	void shareToSinaWeiBo();

	void shareToQqZone();

	void shareToQqFriend();
}
