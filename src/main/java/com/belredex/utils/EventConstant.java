/*
 * Holds shared values for the editor screens and turns stored rich content into pieces for
 * display. Cover images are listed as server paths in bigPath and smallPath, and as local
 * drawables in defalutBigPhoto in the same order, so getLocalPhotoIndex maps a path to a drawable
 * slot. getImageAddress cuts content at the image markers into plain strings and image spans,
 * appending them in reading order to the caller's list. repaleceImage loads each bitmap with the
 * shared options built in the static block.
 */
package com.belredex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.belredex.helper.StringUtils;
import com.belredex.qiandao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventConstant {

	/**
	 * Mode codes for an event opened to edit or to copy.
	 */
	public static int EVENT_EDIT = 1;
	public static int EVENT_COPY = 2;

	public static String[] bigPath = new String[] {
			"/Uploads/Files/2015/08/26/0/635762004170089450.png",
			"/Uploads/Files/2015/08/26/0/635762005587590657.png",
			"/Uploads/Files/2015/08/26/0/635762006256495085.png",
			"/Uploads/Files/2015/08/26/0/635762006791651403.png",
			"/Uploads/Files/2015/08/26/0/635762008156182666.png" };

	public static String[] smallPath = new String[] {
			"/Uploads/Files/2015/08/26/0/635762004877121805.png",
			"/Uploads/Files/2015/08/26/0/635762005742745125.png",
			"/Uploads/Files/2015/08/26/0/635762006393526303.png",
			"/Uploads/Files/2015/08/26/0/635762007068997417.png",
			"/Uploads/Files/2015/08/26/0/635762008427277662.png" };

	/**
	 * One drawable per entry of bigPath, matched by index.
	 */
	public static int[] defalutBigPhoto = new int[] { R.drawable.cover_big_1,
			R.drawable.cover_big_2, R.drawable.cover_big_3,
			R.drawable.cover_big_4, R.drawable.cover_big_5 };

	/**
	 * Returns 0 for an empty photo, the bigPath index whose path the photo contains, or -1 when
	 * none matches. Because 0 is returned for empty, callers cannot tell empty input from a match
	 * on the first entry.
	 */
	public static int getLocalPhotoIndex(String photo) {
		int index = 0;
		if (StringUtils.isEmpty(photo)) {
			return index;
		}
		for (int i = 0; i < bigPath.length; i++) {
			if (photo.contains(bigPath[i])) {
				index = i;
				return index;
			}
		}
		return -1;
	}

	public static String imagePath = Constants.IMAGEPATH;

	/**
	 * No memory or disk caching, so every load downloads the image again after a one-second delay.
	 */
	static DisplayImageOptions options;

	public static String[] defaultDate = new String[] { "", "", "", "" };
	public static String[] default2Date = new String[] { "",  "" };
	public static String[] defaultDate1 = new String[] { "", "" };
	static {
		// new Handler() binds to the Looper of the thread that first loads this class, and throws
		// if that thread has none, so the class must first be used on a Looper thread such as the
		// main one.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_head_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_head_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_head_default) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
				.delayBeforeLoading(1000)// 下载前的延迟时间
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(false)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).handler(new Handler())
				.build();
	}

	/**
	 * Returns the marker-wrapped image texts found in content, and fills list with Strings and
	 * SpannableStrings in reading order. Null content leaves both empty, and content with no
	 * markers is added to list whole.
	 */
	public static ArrayList<CharSequence> getImageAddress(String content,
			Context context, EditText editText,
			HashMap<String, String> mHashMap, LinkedList<Object> list) {
		ArrayList<CharSequence> picList = new ArrayList<CharSequence>();
		// 通过正则得到对应的数据

		if (content != null) {
			// Non-greedy, so each startChar…endChar pair is matched separately, even when several
			// sit on one line.
			Pattern p2 = Pattern.compile(Pattern.quote(UploadUtil.startChar) + "(.+?)" + Pattern.quote(UploadUtil.endChar));
			Matcher m2 = p2.matcher(content);
			while (m2.find()) {
				CharSequence text;
				// Relative upload paths get the server prefix both in the content and in the
				// collected marker text, so the later split finds the full address.
				if (m2.group(1).startsWith("/Uploads/Files")) {
					String imageAddress = Constants.IMAGEPATH
							+ m2.group(1);
					content = content.replace(m2.group(1), imageAddress);
					text = UploadUtil.startChar + imageAddress
							+ UploadUtil.endChar;
				} else {
					text = UploadUtil.startChar + m2.group(1)
							+ UploadUtil.endChar;
				}
				picList.add(text);
			}

			String index = content;
			// 将图片放置在编辑内容中
			if (picList.size() > 0) {
				// index holds the part not yet consumed. Each marker splits it: the text before
				// goes to list, then the image, and the text after becomes the new index.
				for (int j = 0; j < picList.size(); j++) {
					String content_Image = picList.get(j).toString();
					String temp[] = index.split(Pattern.quote(content_Image));
					// A single piece means the marker ends the remainder (split drops the trailing
					// empty string). For example, "abc[img]" gives ["abc"], so "abc" is added and
					// then the image.
					if (temp.length == 1) {
						// A leading piece that still holds a start marker is turned into an image,
						// with its markers stripped.
						if (!TextUtils.isEmpty(temp[0])
								&& temp[0].contains(UploadUtil.startChar)
								&& temp[0].contains(UploadUtil.startChar)) {
							list.add(repaleceImage(
									temp[0].replace(UploadUtil.startChar, "")
											.replace(UploadUtil.endChar, ""),
									context, mHashMap));
						} else {
							list.add(temp[0]);
						}
						list.add(repaleceImage(
								content_Image.replace(UploadUtil.startChar, "")
										.replace(UploadUtil.endChar, ""),
								context, mHashMap));
						continue;
					}
					if (temp.length == 2) {
						if (!TextUtils.isEmpty(temp[0])
								&& temp[0].length() > 0
								&& temp[0].contains(UploadUtil.startChar)
								&& temp[0].contains(UploadUtil.startChar)) {
							list.add(repaleceImage(
									temp[0].replace(UploadUtil.startChar, "")
											.replace(UploadUtil.endChar, ""),
									context, mHashMap));
						} else {
							list.add(temp[0]);
						}
						list.add(repaleceImage(
								content_Image.replace(UploadUtil.startChar, "")
										.replace(UploadUtil.endChar, ""),
								context, mHashMap));
						// Text after the last marker is added directly, because no later pass will
						// pick it up.
						if (picList.size() - 1 == j) {
							list.add(temp[1]);
						} else {
							index = temp[1];
						}
					} else {
						// Any other length, such as a remainder that is only the marker (no
						// pieces) or one where the marker repeats (three or more), adds just the
						// image and keeps index unchanged.
						list.add(repaleceImage(
								content_Image.replace(UploadUtil.startChar, "")
										.replace(UploadUtil.endChar, ""),
								context, mHashMap));
						continue;
					}

				}
			} else {
				list.add(content);
			}

		}

		return picList;
	}

	/**
	 * Wraps url in the markers and covers that whole string with an ImageSpan of the loaded
	 * bitmap, so the markers stay in the text behind the picture.
	 */
	public static SpannableString repaleceImage(String url, Context context,
			HashMap<String, String> mHashMap) {
		// 使用loadImageSync加载Bitmap
		String content = UploadUtil.startChar + url + UploadUtil.endChar;
		SpannableString ss = new SpannableString(content);
		Bitmap bitmap = null;
		if (url.contains("http")) {
			String fileName = String.valueOf(System.currentTimeMillis());
			// loadImageSync blocks until the download finishes, so this branch must not run on the
			// main thread. The result is also saved under a timestamp file name.
			bitmap = ImageLoader.getInstance().loadImageSync(url, options);
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				FileUtil.writeImage(bitmap, FileUtil.SDCARD_PAHT + "/"
						+ fileName, 100);
			}
		} else {
			try {
				Bitmap bit = ImageUtils.getPicFromBytes(
						ImageUtils.readStream(new FileInputStream(url)),
						ImageUtils.getBitmapOption());
				// The compressed copy is kept, and the full-size decode is recycled at once to
				// free its memory.
				bitmap = ImageUtils.comp(bit);
				if (bit != null && !bit.isRecycled()) {
					bit.recycle();
					bit = null;
					System.gc();
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// Records the local path the caller has already embedded.
				mHashMap.put(url, url);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ImageSpan span = new ImageSpan(context, bitmap);
		ss.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

}
