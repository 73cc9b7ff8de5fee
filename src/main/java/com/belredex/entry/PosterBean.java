package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

/**
 * A poster with its share texts and element layers. The nested types are inner classes, not
 * static: each instance keeps a hidden link to a PosterBean, needs one to be created, and
 * serializing it writes that poster too.
 */
public class PosterBean implements Serializable {


    /**
     * PosterID : 海报ID  平台的一条记录时使用，本地使用GID
     * GID :  本地标识，拖拽到窗口时会重新生成
     * PosterName :  海报名称
     * PosterUrl : 海报链接
     * ShareTitle : 分享标题
     * ShareContent:分享描述
     * ShareImageUrl:分享图标
     */

    //编号
    public long PosterID;
    //本地标识
    public String GID;
    //海报名称
    public String PosterName;
    //海报链接
    public String PosterUrl;
    //是否发生变化 本地标识使用
    public boolean IsSend;

    /**
     * FontType and TerminalType have no codes defined in this class.
     */
    public int FontType;


    public int TerminalType;


    //分享标题
    public String ShareTitle;
    //分享描述
    public String ShareContent;
    //分享图标
    public String ShareImageUrl;


    /**'海报元素类型 1：文本，2图片，3背景  4:二维码 5:用户头像/logo'*/
    public class ElementType implements Serializable {
        /**
         * 1 FontElement 文本
         */
        public final static int FontElement = 1;
        /**
         * 2 ImgElement 图片
         */
        public final static int ImgElement = 2;
        /**
         * 3 Background 背景
         */
        public final static int Background = 3;
        /**
         * 4 QRLogo 二维码logo
         */
        public final static int QRLogo = 4;
        /**
         * 5 UserIcon 用户头像，logo
         */
        public final static int UserIcon = 5;
    }
    /**
     * type：
     * 1：普通活动二维码
     * 2：组内活动二维码
     * 3：按商品分二维码
     * 4：按会员分二维码
     * 5：云端公共码分二维码
     * 6：自定义普通二维码
     * 7：云端分销商城码
     * 0：自定义二维码
     *
     */
    public class QRType implements Serializable {

        /**
         *0：自定义二维码
         */
        public final static int Upload = 0;
        /**
         *1：普通活动二维码
         */
        public final static int Evnet = 1;
        /**
         * 2：组内活动二维码
         */
        public final static int EventGroup = 2;
        /**
         * 3：按商品码
         */
        public final static int Goods = 3;
        /**
         *4：按会员分二维码
         */
        public final static int Member= 4;
        /**
         *5：云端公共码分二维码
         */
        public final static int Public= 5;
        /**
         *6：自定义普通二维码
         */
        public final static int Custom= 6;
        /**
         *7：云端分销商城码
         */
        public final static int Mall= 7;
    }

    /**海报配置*/
    public class Position implements Serializable {
        /**X坐标*/
        public double X;
        /**Y坐标*/
        public double Y;
        /**宽度*/
        public double W;
        /**高度*/
        public double H;
        /**旋转角度*/
        public double Rotate;
        /**层级*/
        public double Z;
    }
    /**海报配置基类*/
    public class Element implements Serializable {
        /**Id*/
        public String GID;
        /**类型*/
        public int ElementType;
        /**海报配置*/
        public Position Position;
    }
    /**文本信息*/
    public class FontElement extends Element implements Serializable {
        /**粗体 正体 斜体 等等*/
        public String FontStyle;
        /**字体大小*/
        public double FontSize;
        /**字体颜色*/
        public String FontColor;
        /**上下Mar*/
        public double Margin;
        /**上下Padding*/
        public double Padding;
        /**固定行高*/
        public double LineHeight;
        /**对齐方式*/
        public String Align;
        /**字体*/
        public String FontFamily;
        /**下划线，中划线*/
        public String TextDecoration;
        /**边颜色*/
        public String BorderColor;
        /**边大小*/
        public double BorderSize;
        /**背景色*/
        public String BackgroundColor;
        /**加粗*/
        public String FontWeight;
        /**文本内容*/
        public String Content;
    }
    /**背景*/
    public class BackgroundElement extends Element implements Serializable {
        /**背景色*/
        public String BackgroundColor;
        /**背景图片，会覆盖背景色*/
        public String BackgroundImage;
        /**背景类型 0：背景色 1：背景图, 可切换*/
        public int IsBackgroundType;
    }
    /**二维码*/
    public class ImgElement extends Element  implements Serializable{
        /**图片地址  二维码可用*/
        public String ImgUrl;

        /**二维码内容  自定义时使用*/
        public String QRUrl;
        /**二维码logo*/
        public QRLogo QRLogo;
        /**图片大小 自定义图片显示大小*/
        public double ImgSize;
        /**二维码类型参考QRType*/
        public int QRType;
        /**生成码类型 0动态码 1静态码*/
        public int GenerateType;
        /**二维码颜色*/
        public String ImageColor;

        public String ImageName;
        /**业务Id*/
        public long BusinessId;
        /**活动码编号  活动是参会码 商品 产品*/
        public int EventPage;
    }
    /**二维码logo*/
    public class QRLogo extends Element  implements Serializable{
        /**图片大小*/
        public double ImgSize;
        /**图片地址*/
        public String ImgUrl;
    }
    /**用户头像*/
    public class UserIcon extends Element  implements Serializable{

        /**图片地址*/
        public String ImgUrl;
    }

    /**
     * One background, one image element and one user icon per poster, but any number of text
     * elements.
     */
    public BackgroundElement Background;

    /**
     * This field shares its name with the FontElement type, so inside this class a bare
     * FontElement in an expression means the list. Position.Z, not list order, holds each layer's
     * level.
     */
    public List<FontElement>FontElement;

    /**
     * Its QRLogo is a separate Element subclass with its own GID, type and Position.
     */
    public ImgElement ImgElement;

    /**
     * UserIcon, like the other fields named after their types, hides that type name in expressions
     * here.
     */
    public UserIcon UserIcon;

}
