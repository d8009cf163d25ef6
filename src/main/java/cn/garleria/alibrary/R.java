package cn.garleria.alibrary;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int adult=0x7f010004;
        public static final int auto_play=0x7f010009;
        public static final int border_inside_color=0x7f010002;
        public static final int border_outside_color=0x7f010001;
        public static final int border_thickness=0x7f010000;
        public static final int gif=0x7f010006;
        public static final int gifViewStyle=0x7f010008;
        public static final int paused=0x7f010007;
        public static final int textSize=0x7f010005;
        public static final int weight=0x7f010003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02006a;
    }
    public static final class id {
        public static final int action_settings=0x7f0600bd;
        public static final int fat=0x7f060000;
        public static final int mid=0x7f060001;
        public static final int thin=0x7f060002;
    }
    public static final class layout {
        public static final int activity_main=0x7f03000d;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f080001;
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f080002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int Widget_GifView=0x7f090003;
        public static final int base=0x7f090002;
    }
    public static final class styleable {
        public static final int[] CustomTheme={
            0x7f010008
        };
        /** Attributes that can be used with a CustomTheme.
           <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#gifViewStyle}.
           attribute's value can be found in the {@link #CustomTheme} array.


           @attr name cn.garleria.alibrary:gifViewStyle
        */
        public static final int CustomTheme_gifViewStyle=0;
        /** Attributes that can be used with a PowerImageView.
           <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#auto_play}.
           attribute's value can be found in the {@link #PowerImageView} array.


           @attr name cn.garleria.alibrary:auto_play
        */
        public static final int PowerImageView_auto_play=0;
        public static final int[] PowerImageView={
            0x7f010009
        };
        /** Attributes that can be used with a V1GifView.
           <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#gif}.
           attribute's value can be found in the {@link #V1GifView} array.


           @attr name cn.garleria.alibrary:gif
        */
        public static final int V1GifView_gif=0;
        /** <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#paused}.
           attribute's value can be found in the {@link #V1GifView} array.


           @attr name cn.garleria.alibrary:paused
        */
        public static final int V1GifView_paused=1;
        public static final int[] V1GifView={
            0x7f010006, 0x7f010007
        };
        /** Attributes that can be used with a roundedimageview.
           <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#border_inside_color}.
           attribute's value can be found in the {@link #roundedimageview} array.


           @attr name cn.garleria.alibrary:border_inside_color
        */
        public static final int roundedimageview_border_inside_color=2;
        /** <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#border_outside_color}.
           attribute's value can be found in the {@link #roundedimageview} array.


           @attr name cn.garleria.alibrary:border_outside_color
        */
        public static final int roundedimageview_border_outside_color=1;
        /** <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#border_thickness}.
           attribute's value can be found in the {@link #roundedimageview} array.


           @attr name cn.garleria.alibrary:border_thickness
        */
        public static final int roundedimageview_border_thickness=0;
        /** <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#adult}.
           attribute's value can be found in the {@link #roundedimageview} array.


           @attr name cn.garleria.alibrary:adult
        */
        public static final int roundedimageview_adult=4;
        /** <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#textSize}.
           attribute's value can be found in the {@link #roundedimageview} array.


           @attr name cn.garleria.alibrary:textSize
        */
        public static final int roundedimageview_textSize=5;
        /** <p>This symbol is the offset where the {@link cn.garleria.alibrary.R.attr#weight}.
           attribute's value can be found in the {@link #roundedimageview} array.


           @attr name cn.garleria.alibrary:weight
        */
        public static final int roundedimageview_weight=3;
        /** Attributes that can be used with a roundedimageview.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <tr><th>Attribute</th></tr>
           <tr><td><code>{@link #roundedimageview_border_inside_color cn.garleria.alibrary:border_inside_color}</code></td></tr>
           <tr><td><code>{@link #roundedimageview_border_outside_color cn.garleria.alibrary:border_outside_color}</code></td></tr>
           <tr><td><code>{@link #roundedimageview_border_thickness cn.garleria.alibrary:border_thickness}</code></td></tr>
           <tr><td><code>{@link #roundedimageview_adult cn.garleria.alibrary:adult}</code></td></tr>
           <tr><td><code>{@link #roundedimageview_textSize cn.garleria.alibrary:textSize}</code></td></tr>
           <tr><td><code>{@link #roundedimageview_weight cn.garleria.alibrary:weight}</code></td></tr>
           </table>
           @see #roundedimageview_border_inside_color
           @see #roundedimageview_border_outside_color
           @see #roundedimageview_border_thickness
           @see #roundedimageview_adult
           @see #roundedimageview_textSize
           @see #roundedimageview_weight
         */
        public static final int[] roundedimageview={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
    };
}
