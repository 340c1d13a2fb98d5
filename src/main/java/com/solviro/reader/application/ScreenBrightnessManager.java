/*
 * Sets the brightness of one activity's window rather than the whole device, and can store the
 * chosen level in config.
 */
package com.solviro.reader.application;

import android.app.Activity;
import android.view.WindowManager;

import com.solviro.reader.model.service.ConfigService;

/**
 * 阅读页窗口的亮度
 */
public class ScreenBrightnessManager {

	/**
	 * @param value 0 到 255；小于 0 时跟随系统
	 * @param save 是否存为阅读亮度 config_read_brightness
	 */
	public static void setBrightness(Activity activity, float value, boolean save) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The window takes values from 0 to 1, so 128 becomes 128 / 255, about 0.5. A negative
		// value hands control back to the system setting and is never saved.
		lp.screenBrightness = value < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : value / 255f;
		activity.getWindow().setAttributes(lp);
		if (save && value >= 0) {
			ConfigService.saveValue("config_read_brightness", (int) value);
		}
	}
}
