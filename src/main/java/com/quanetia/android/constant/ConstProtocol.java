/*
 * Command codes for a framed protocol: a header byte, one main command per function group, the
 * matching answer codes, and sub-command codes within each group.
 */
package com.quanetia.android.constant;

public class ConstProtocol {

	public static final byte CMD_HEAD = (byte) 0xAA;

	/**
	 * Main command codes for each function group; each request from 0x00 to 0x09 is answered with
	 * the same code plus 0x80.
	 */
	public static final byte CMD_MAIN = (byte) 0;
	public static final byte CMD_ADC = (byte) 0x01;
	public static final byte CMD_RTC = (byte) 0x02;
	public static final byte CMD_GPIO = (byte) 0x03;

	public static final byte CMD_WIEGAND_OUT = (byte) 0x04;
	public static final byte CMD_WIEGAND_IN  = (byte) 0x05;
	public static final byte CMD_RS485       = (byte) 0x06;
	public static final byte CMD_WATCHDOG    = (byte) 0x07;
	public static final byte CMD_UART        = (byte) 0x08;
	public static final byte CMD_UPGRADE     = (byte) 0x09;
    public static final byte CMD_UART2     = (byte) 0x0B;

	/**
	 * Answer codes set the top bit, so the casts make them negative byte values, such as -128 for
	 * 0x80.
	 */
	public static final byte CMD_MAIN_ANSWER    = (byte) 0x80;
	public static final byte CMD_ADC_ANSWER     = (byte) 0x81;
	public static final byte CMD_RTC_ANSWER     = (byte) 0x82;
	public static final byte CMD_GPIO_ANSWER    = (byte) 0x83;

	public static final byte CMD_WIEGAND_OUT_ANSWER = (byte) 0x84;
	public static final byte CMD_WIEGAND_IN_ANSWER  = (byte) 0x85;
	public static final byte CMD_RS485_ANSWER   = (byte) 0x86;
	public static final byte CMD_WATCHDOG_ANSWER= (byte) 0x87;
	public static final byte CMD_UAR_ANSWER     = (byte) 0x88;
	public static final byte CMD_UPGRADE_ANSWER = (byte) 0x89;

	/**
	 * Sub-command codes restart at zero in each group, so a value has meaning only together with
	 * its main command; in the ADC group both entries share 0.
	 */
	public static final byte CMD_MAIN_SUB_ANSWER          = (byte) 0x00;
	public static final byte CMD_MAIN_SUB_GET_VERSION     = (byte) 1;		//获取版本信息
	public static final byte CMD_MAIN_SUB_SET_WATCHDOG    = (byte) 2;		//设置看门狗
	public static final byte CMD_MAIN_SUB_CHECK    	  = (byte) 3;		//检测校验
	public static final byte CMD_MAIN_SUB_COM_ENCRYPTION  = (byte) 4;		//通讯加密


	public static final byte CMD_ADC_SUB_SET_CYCLE   = 0;			//设置采样信息
	public static final byte CMD_ADC_SUB_GET_AD       = 0;			//获取AD参考源的电压数据

	/**
	 * RTC sub-commands pair set and get, first for the time and then for its format: 0/1 and 2/3.
	 */
	public static final byte CMD_RTC_SUB_SET_RTC        = 0;		//设置 RTC 模块
	public static final byte CMD_RTC_SUB_GET_RTC        = 1;		//读取RTC信息
	public static final byte CMD_RTC_SUB_SET_RTC_FORMAT = 2;		//设置RTC数据格式
	public static final byte CMD_RTC_SUB_GET_RTC_FORMAT = 3;		//读取RTC数据格式

	public static final byte CMD_GPIO_SUB_GET_STATUS    = 0;		//获取GPIO状态信息
	public static final byte CMD_GPIO_SUB_SET_STATUS    = 1;		//设置GPIO状态信息
	public static final byte CMD_GPIO_SUB_SET_PRO       = 2;		//设置GPIO输入输出口

	public static final byte CMD_WIEGAND_OUT_SENT_DATA  = 0;		//韦根输出发送数据
	public static final byte CMD_WIEGAND_OUT_SET_PRO    = 1;		//设置韦根工作模式
	/**
	 * Wiegand input has its own main command, so its 0 does not clash with the output group's 0.
	 */
	public static final byte CMD_WIEGAND_IN_GET_DATA    = 0;		//韦根输入控制器数据获取

	public static final byte CMD_RS485_SET_PRO          = 0;		//RS485设置
	public static final byte CMD_RS485_SENT_DATA        = 1;		//RS485发送数据
	public static final byte CMD_RS485_GET_DATA         = 2;		//RS485数据读取

	public static final byte CMD_UART_SET_PRO           = 0;		//UART设置
	public static final byte CMD_UART_SENT_DATA         = 1;		//UART数据发送
	public static final byte CMD_UART_GET_DATA          = 2;		//UART数据读取

	public static final byte CMD_WATCHDOG_SET_TIME      = 0;		//设置看门狗时间

	/**
	 * Upgrade steps in numeric order: package information, data packets, then the result query.
	 */
	public static final byte CMD_UPGRADE_SENT_PRO       = 0;		//升级包信息
	public static final byte CMD_UPGRADE_SENT_DATA      = 1;		//发送升级数据包
	public static final byte CMD_UPGRADE_GET_RES        = 2;		//获取升级结果
}
