/*
 * Stores chapters in the server's form, encrypted with a key derived from the device id, and reads
 * them back through ChapterService. Each test checks the state code it reports: 1 with the plain
 * text, 2 when the stored check value does not match, 3 when there is no readable content, and
 * null when no device id is set. The @Before step sets the same device id that encrypt uses, so
 * the two keys agree.
 */
package com.solviro.reader.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.ChapterResult;
import com.solviro.reader.util.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ChapterServiceTest {
	private static final String DD = "0123456789abcdef0123456789abcdef";
	private static final String TEXT = "第一段\n第二段";

	/** The server's form: Base64 of AES/ECB/PKCS5Padding, key = MD5(dd) first 16 characters. */
	private static String encrypt(String text, String dd) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(MD5.MD5(dd).substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	@Before
	public void loggedIn() {
		ReaderApplication.getInstance().setDeviceId(DD);
	}

	@Test
	public void savedChapterReadsBackAsPlainText() throws Exception {
		ChapterService.saveChapter(7, 701, "第一章", encrypt(TEXT, DD), "", MD5.MD5(TEXT).substring(0, 16));
		ChapterResult result = ChapterService.getChapterContent(7, 701);
		assertEquals(1, result.getState());
		assertEquals(TEXT, result.getData());
		assertEquals("第一章", ChapterService.getChapterNameContent(7, 701));
	}

	@Test
	public void keyThatDoesNotMatchGivesStateTwo() throws Exception {
		// The last argument is not the MD5 prefix of TEXT that the first test passes, so the check
		// fails even though the key is right.
		ChapterService.saveChapter(7, 702, encrypt(TEXT, DD), "", "0000000000000000");
		assertEquals(2, ChapterService.getChapterContent(7, 702).getState());
	}

	@Test
	public void noContentGivesStateThreeAndNoDeviceKeyGivesNull() throws Exception {
		assertEquals(3, ChapterService.getChapterContent(7, 703).getState());
		// Encrypted under a key from another device id, the content cannot be read here and
		// reports the same state as no content at all.
		ChapterService.saveChapter(7, 704, encrypt(TEXT, "another device"), "", "");
		assertEquals(3, ChapterService.getChapterContent(7, 704).getState());
		ReaderApplication.getInstance().setDeviceId("");
		assertNull(ChapterService.getChapterContent(7, 703));
	}
}
