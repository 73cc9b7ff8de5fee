/*
 * Holds personal fields from a card read, together with the raw text, photo and fingerprint
 * blocks. unPacket or unPacketExt splits the buffer by big-endian 2-byte length headers and copies
 * each block. The text block goes to decodeIdCardBaseInfo, which decodes it as UTF-16LE and cuts
 * fixed character ranges into name, sex, nation, birth date, address, id number, issuing
 * authority, validity period and licence type. The card type, 1 unless set, must be set before
 * unpacking because it decides which ranges are read. Apart from setCardType, the setters are
 * private.
 */
package com.quanetia.android.biometric.module.idcard.meta;

import java.io.UnsupportedEncodingException;

public class IDCardInfo {

	/**
	 * 1 also reads a nation code; 3 reads a pass number and visa count and sets licence type J;
	 * any other value reads licence type from character 124.
	 */
	private int cardType = 1;
	
	public void setCardType(int ctype){
		cardType = ctype;
	}

	private String name;

	public String getName() {
		return name;
	}

	/**
	 * Cuts at the first zero byte of the default-charset encoding, e.g. bytes 41 42 00 20 give AB.
	 * With no zero byte, or one at index 0, the string is trimmed instead. Address, issuing
	 * authority and pass number use the same rule.
	 */
	private void setName(String name) {
		byte[] data = name.getBytes();
		int len = data.length;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				len = i;
				break;
			}
		}
		if (len > 0 && len < data.length) {
			this.name = new String(data, 0, len);
		} else {
			this.name = name.trim();
		}
	}

	private String birth;

	public String getBirth() {
		return birth;
	}

	private void setBirth(String birth) {
		this.birth = birth;
	}

	private String id;

	public String getId() {
		return id;
	}

	private void setId(String id) {
		this.id = id;
	}

	private String address;

	public String getAddress() {
		return address;
	}

	private void setAddress(String address) {
		byte[] data = address.getBytes();
		int len = data.length;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				len = i;
				break;
			}
		}
		if (len > 0&&len<data.length) {
			this.address = new String(data, 0, len);
		} else {
			this.address = address.trim();
		}

	}

	private String depart;

	public String getDepart() {
		return depart;
	}

	private void setDepart(String depart) {
		byte[] data = depart.getBytes();
		int len = data.length;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				len = i;
				break;
			}
		}
		if (len > 0&&len<data.length) {
			this.depart = new String(data, 0, len);
		} else {
			this.depart = depart.trim();
		}
	}

	private String sex;

	public String getSex() {
		return sex;
	}

	private void setSex(String sex) {
		this.sex = sex;
	}

	private static final String BOY_CODE = "1";

	/**
	 * Indexed by the numeric nation code: index 0 is empty, so codes 1 to 56 map straight to
	 * entries.
	 */
	private static final String[] NATION_ARRAY = { "", "汉", "蒙古", "回", "藏",
			"维吾尔", "苗", "彝", "壮", "布依", "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼",
			"哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇",
			"柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌",
			"普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京",
			"塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺" };
	private String nation;

	public String getNation() {
		return nation;
	}

	private void setNation(String nation) {
		this.nation = nation;
	}

	private String validityTime;

	public String getValidityTime() {
		return validityTime;
	}

	private static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)||
				(ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
				|| (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
				|| (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
				|| (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)) {
			return true;
		}
		return false;

	}

	private void setValidityTime(String validityTime) {
		this.validityTime = validityTime;
	}

	/**
	 * Only "1" gives 男; every other value, blank included, gives 女.
	 */
	private String getSex(String value) {
		String tmpStr = "";
		if (value.equals(BOY_CODE)) {
			tmpStr = "男";
		} else {
			tmpStr = "女";
		}
		return tmpStr;
	}

	/**
	 * Codes 97, 98, 59 and 95 get fixed labels before the 1..56 range check, and other
	 * out-of-range codes give an empty string; e.g. "05" gives 藏. Non-numeric text throws
	 * NumberFormatException, which unPacket does not catch.
	 */
	private String getNation(String value) {
		String tmpStr = value.trim();
		if (tmpStr.length() <= 0) {
			return "";
		}
		int tmpKey = Integer.parseInt(tmpStr);
		if (tmpKey == 97) {
			tmpStr = "其他";
		} else if (tmpKey == 98) {
			tmpStr = "外籍人士";
		} else if (tmpKey == 59) {
			tmpStr = "穿青人族";
		} else if (tmpKey == 95) {
			tmpStr = "摩梭人";
		} else {
			if (tmpKey <= 0 || tmpKey > 56) {
				return "";
			}
			tmpStr = NATION_ARRAY[tmpKey];
		}
		return tmpStr;
	}

	/**
	 * E.g. 19900521 gives 1990年05月21日; shorter text throws.
	 */
	private String getBirthDay(String value) {
		return value.substring(0, 4) + "年" + value.substring(4, 6) + "月"
				+ value.substring(6, 8) + "日";
	}

	private String getValidityTime(String timeString){
		if (-1 != timeString.indexOf("长期")) {
			return timeString.substring(0, 4) + "." + timeString.substring(4, 6) + "." + timeString.substring(6, 8) + "-" + "长期";
		}
		return timeString.substring(0, 4) + "." + timeString.substring(4, 6) + "." + timeString.substring(6, 8) + "-" + 
			   timeString.substring(8, 12) + "." + timeString.substring(12, 14) + "." + timeString.substring(14, 16);
	}

	private String passNum;

	private void setPassNum(String passNum) {
		byte[] data = passNum.getBytes();
		int len = data.length;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				len = i;
				break;
			}
		}
		if (len > 0&&len<data.length) {
			this.passNum = new String(data, 0, len);
		} else {
			this.passNum = passNum.trim();
		}
	}

	public String getPassNum() {
		return passNum;
	}

	private int visaTimes;

	/**
	 * Blank text counts as zero; non-numeric text throws NumberFormatException.
	 */
	private void setVisaTimes(String visaTime) {
		String tmpStr = visaTime.trim();
		if (tmpStr.length() <= 0) {
			this.visaTimes = 0;
		} else {
			this.visaTimes = Integer.parseInt(tmpStr);
		}
	}

	public int getVisaTimes() {
		return visaTimes;
	}

	private String licType;

	private void setLicType(String licType) {
		this.licType = licType;
	}

	public String getLicType() {
		return licType;
	}
       
	/**
	 * Ranges are in characters of two bytes each. Type 3 needs at least 121 characters and other
	 * types 125, i.e. a 250-byte block, or substring throws.
	 */
	private void decodeIdCardBaseInfo(byte[] content) throws UnsupportedEncodingException {
		String tmpString = new String(content,"UTF-16LE");
		// When the default charset is UTF-8, as on Android, this round trip returns the same text,
		// so the offsets below still hold.
		tmpString = new String(tmpString.getBytes("UTF-8")); 
		setName(tmpString.substring(0, 15));// 姓名
		setSex(getSex(tmpString.substring(15, 16)));// 1字符，性别代码
		
		if (1 == cardType) {
			setNation(getNation(tmpString.substring(16, 18)));// 2字符，民族
		}
		setBirth(getBirthDay(tmpString.substring(18, 26)));// 8字符，出生年月日
		setAddress(tmpString.substring(26, 61));// 35字符，住址全称
		setId(tmpString.substring(61, 79).trim());// 18字符，居民身份证号
		setDepart(tmpString.substring(79, 94).trim());// 15字符，签发机关全称
		setValidityTime(getValidityTime(tmpString.substring(94, 110)));// 有效期，16字符
		if (3 == cardType) {
			setPassNum(tmpString.substring(110, 119).trim());
			setVisaTimes(tmpString.substring(119, 121));
			setLicType("J");
		} else {
			setLicType(tmpString.substring(124, 125));
		}
	}

	private int contentLength;
	public int getContentLength(){
		return contentLength;
	}
	
	private int photolength;
	public int getPhotolength(){
		return photolength;
	}
	
	private int fplength;
	public int getFplength(){
		return fplength;
	}
	
	private byte[] content;
	public byte[] getContent(){
		return content;
	}
	
	private byte[] photo;
	public byte[] getPhoto(){
		return photo;
	}

	private byte[] fpdata;
	public byte[] getFpdata(){
		return fpdata;
	}
	
	/**
	 * Layout: content length and photo length as big-endian 2-byte values, then content and photo
	 * back to back. length counts payload bytes only, and both it and the array must cover the
	 * declared blocks.
	 */
	public void unPacket(byte[] buffer, int length){
		contentLength = 0;
        photolength = 0;
        fplength = 0;
        // Lengths are zeroed first so that a rejected buffer reports zero sizes; content and photo
        // arrays from an earlier call stay as they were.
        if (length < 4 || buffer.length < 4) {
			return;
		}
        
        int index = 0;
        // E.g. bytes 01 00 04 00 give 256 and 1024; the masks drop Java's byte sign extension,
        // keeping each length in 0..65535.
        contentLength = (int)(buffer[index++]<<8)&0xFF00;
        contentLength += (int)(buffer[index++]&0xFF);
        photolength = (int)(buffer[index++]<<8)&0xFF00;
        photolength += (int)(buffer[index++]&0xFF);
        
        // On failure both lengths go back to zero and nothing is copied or decoded.
        if ((contentLength+photolength) > length || (index+contentLength+photolength) > buffer.length) {
        	contentLength = 0;
            photolength = 0;
            return;
		}
        
        if (contentLength > 0) {
        	content = new byte[contentLength];
			System.arraycopy(buffer, 0 + index, content, 0, content.length);
			try {
				decodeIdCardBaseInfo(content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (photolength > 0) {
			photo = new byte[photolength];
			System.arraycopy(buffer, index+contentLength, photo, 0, photo.length);
		}
	}
	
	/**
	 * Same as unPacket with a third 2-byte fingerprint length, so the header is 6 bytes and the
	 * blocks follow as content, photo, fingerprint.
	 */
	public void unPacketExt(byte[] buffer, int length){
		contentLength = 0;
        photolength = 0;
        fplength = 0;
        if (length < 6 || buffer.length < 6) {
			return;
		}
        
        int index = 0;
        contentLength = (int)(buffer[index++]<<8)&0xFF00;
        contentLength += (int)(buffer[index++]&0xFF);
        photolength = (int)(buffer[index++]<<8)&0xFF00;
        photolength += (int)(buffer[index++]&0xFF);
        fplength = (int)(buffer[index++]<<8)&0xFF00;
        fplength += (int)(buffer[index++]&0xFF);
        
        if ((contentLength+photolength+fplength) > length || (index+contentLength+photolength+fplength) > buffer.length) {
        	contentLength = 0;
            photolength = 0;
            fplength = 0;
            return;
		}
        
        if (contentLength > 0) {
        	content = new byte[contentLength];
			System.arraycopy(buffer, 0 + index, content, 0, content.length);
			try {
				decodeIdCardBaseInfo(content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (photolength > 0) {
			photo = new byte[photolength];
			System.arraycopy(buffer, index+contentLength, photo, 0, photo.length);
		}
		if (fplength > 0) {
			fpdata = new byte[fplength];
			// E.g. lengths 256, 1024 and 512 put the fingerprint at offset 6+256+1024 = 1286.
			System.arraycopy(buffer, index+contentLength+photolength, fpdata, 0, fpdata.length);
		}
	}
}
