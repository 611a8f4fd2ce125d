/*
 * Extends link handling in a TextView so that a tap on an image span reports the tapped image and
 * every image source in the text to a listener. onTouchEvent remembers where the finger went down,
 * and on release treats the gesture as a tap only if it moved less than the touch slop on both
 * axes. It then maps the point to a character offset and looks for ImageSpans there. A hit is
 * posted to the Handler, which builds the source list and calls the listener; any other event goes
 * to LinkMovementMethod.
 */
package zwp.library.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class ImageMovementMethod extends LinkMovementMethod {

    /**
     * Carries the tapped spans and the whole text from onTouchEvent to the handler in Message.obj.
     */
    public class MessageSpan {
        private Object[] spans;
        private Spannable buffer;

        public Object[] getSpans() {
            return spans;
        }

        public void setSpans(Object[] spans) {
            this.spans = spans;
        }

        public Spannable getBuffer() {
            return buffer;
        }

        public void setBuffer(Spannable buffer) {
            this.buffer = buffer;
        }
    }

    public interface OnImageClickListener {
        void onClick(String[] urls, String cur);
    }
    private OnImageClickListener listener;
    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * created this object; the code 200 marks an image tap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                MessageSpan messageSpan = (MessageSpan) msg.obj;
                Object[] spans = messageSpan.getSpans();
                Spannable buffer = messageSpan.getBuffer();
                Object[] ims = buffer.getSpans(0,buffer.length(),ImageSpan.class);

                // If several ImageSpans cover the tapped offset, the first one is reported as the
                // current image.
                String cur = ((ImageSpan)spans[0]).getSource();
                String[] urls = new String[ims.length];
                for(int i =0; i<urls.length;i++ ){
                    urls[i] = ((ImageSpan)ims[i]).getSource();
                }
                if (listener != null) {
                    listener.onClick(urls,cur);
                }

            }
        }
    };
    private int y2;
    private int x2;
    private int y1;
    private int x1;
    private int touchSlop;

    public ImageMovementMethod(Context context){
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop  = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        //记录手指按下的位置
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            x1 = (int)event.getX();
            y1 = (int)event.getY();
        }

        if(event.getAction() == MotionEvent.ACTION_UP){
            //记录手指松开的位置
            x2 = (int)event.getX();
            y2 = (int)event.getY();
            //根据上下滑动的距离或者左右滑动的距离大于系统认为的
            //touchSlop时，就认为不是点击事件，交由父类去处理
            if(Math.abs(x1 - x2) < touchSlop
                    && Math.abs(y1 - y2) < touchSlop){

                // For example, with a touchSlop of 8, a press at (100,50) released at (105,52)
                // moves 5 and 2, so it counts as a tap.
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates into layout coordinates: the padding shifts the text
                // origin, and scrolling moves content under the finger.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width range returns the spans that cover this offset.
                Object[] link = buffer.getSpans(off, off, ImageSpan.class);
                if(link.length != 0){
                    MessageSpan messageSpan = new MessageSpan();
                    messageSpan.setSpans(link);
                    messageSpan.setBuffer(buffer);
                    Message msg = handler.obtainMessage();
                    msg.obj = messageSpan;
                    msg.what = 200;
                    // Returning true consumes the release so LinkMovementMethod does not also act
                    // on it.
                    msg.sendToTarget();

                    //不继续分发事件
                    return true;
                }
            }

        }

        //交给父类去处理
        return super.onTouchEvent(widget, buffer, event);
    }

    public void setOnImageClickListener(OnImageClickListener listener){
        this.listener = listener;
    }


}
