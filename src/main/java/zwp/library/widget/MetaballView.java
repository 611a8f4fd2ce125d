/*
 * Draws a loading indicator in which a small ball slides back and forth along a row of fixed balls
 * and merges with each one it nears. Circle 0 in circlePaths is the moving ball and the rest are
 * fixed. MoveAnimation writes its interpolated time into mInterpolatedTime and invalidates, and
 * onDraw turns that value into the moving ball's x before drawing it and calling metaball for each
 * fixed ball. metaball enlarges a fixed ball as the mover approaches and bridges the gap with two
 * cubic Bézier curves. The animation starts on attach or when the view becomes visible, and stops
 * on detach or when it is hidden.
 */
package zwp.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

import zwp.library.R;

public class MetaballView extends View {


  /**
   * A circle's center as {x, y} and its radius, in view pixels.
   */
  private class Circle{
    float[] center;
    float  radius;
  }
  //canvas,    渲染图形所在的画板
  //v 两圆相连曲线的张开系数
  //handle_len_rate 两圆相连曲线系数
  //maxDistance 最大连接圆心距离
  private void metaball(Canvas canvas, int v1, int v2, float v, float handle_len_rate, float maxDistance){
    //取两个圆
    Circle v1R = circlePaths.get(v2);
    // The parameters are swapped here: v1R is circle v2, which is the moving ball at index 0 in
    // onDraw's call, and v2R is circle v1, a fixed ball.
    Circle v2R = circlePaths.get(v1);

    RectF v1R1 = new RectF();
    // Both rectangles are shifted right by smallRadius, as onDraw shifts the moving ball, so the
    // distance between centers is unchanged and the moving ball at x 0 still lies inside the view.
    v1R1.left = v1R.center[0] - v1R.radius + smallRadius;
    v1R1.top = v1R.center[1] - v1R.radius;
    v1R1.right = v1R1.left + v1R.radius*2;
    v1R1.bottom = v1R1.top + v1R.radius*2;

    RectF v2R1 = new RectF();
    v2R1.left = v2R.center[0] - v2R.radius + smallRadius;
    v2R1.top = v2R.center[1] - v2R.radius;
    v2R1.right = v2R1.left + v2R.radius*2;
    v2R1.bottom = v2R1.top + v2R.radius*2;

    // 圆心
    float[] center1 =  new float[]{v1R1.centerX(), v1R1.centerY()};
    float[]  center2 =  new float[]{v2R1.centerX(), v2R1.centerY()};
    // 半径
    float radius1 = v1R1.width()/2;
    float radius2 = v2R1.width()/2;
    float pi2 = (float) (Math.PI / 2);
    // d是两个圆心的距离
    float d = getDistance(center1 , center2);
    float u1 =0;
    float u2 =0;

    if(d > maxDistance){
      canvas.drawCircle(v2R1.centerX(), v2R1.centerY(), v2R.radius, paint);
    }else{
      // A closer ball is drawn larger: with maxDistance 40 and d 20, rate = 1 + 0.3 * 0.5 = 1.15,
      // so a radius of 10 is drawn as 11.5, and at d 0 it grows to 13.
      float rate =  (1 - d/maxDistance);
      rate = rate*SCALE_RATE+1;
      radius2 = radius2*rate;
      canvas.drawCircle(v2R1.centerX(), v2R1.centerY(), radius2, paint);
    }
    // 当小圆大出一半与圆相交时，返回圆形
    if (radius1 == 0 || radius2 == 0
        || ( d > maxDistance )
        // not using <= because d = 0 doesn't need to continue
        || ( d <= Math.abs(radius1 - radius2) )) {
      return;
    }


    // When the circles overlap, the law of cosines gives u1 and u2, the angles from each center to
    // the intersection points; when the circles are only close, both stay 0.
    if (d < radius1 + radius2) {	// Find the contact angle
      u1 = (float) Math.acos((radius1*radius1 + d*d - radius2*radius2) / (2*radius1*d));
      u2 = (float) Math.acos((radius2*radius2 + d*d - radius1*radius1) / (2*radius2*d));
    }

    // Find angles from centers to each other
    float[] dp = new float[]{(center2[0] - center1[0]), (center2[1] - center1[1])};

    // Calc angle of line between centers
    float angleBetweenCenters = (float) Math.atan2(dp[1] , dp[0]);
    // The early return guarantees d > |radius1 - radius2|, which keeps the acos argument strictly
    // between -1 and 1.
    float maxSpread = (float) Math.acos((radius1 - radius2) / d);

    // v (0.6 from onDraw) sets how far the attachment points spread from the contact angles toward
    // maxSpread; the a points are on one side of the center line and the b points on the other.
    float spread1 = (maxSpread - u1) * v;
    float angle1a = angleBetweenCenters + u1 + spread1;
    float angle1b = angleBetweenCenters - u1 - spread1;
    double spread2 = (Math.PI - u2 - maxSpread) * v;
    float angle2a = (float) (angleBetweenCenters + Math.PI - u2 - spread2);
    float angle2b = (float) (angleBetweenCenters - Math.PI + u2 + spread2);

    // Find line end points on each spheres
    float[] pth = getVector(angle1a, radius1);
    float[] p1a = new float[]{pth[0] + center1[0], pth[1] + center1[1]};
    pth = getVector(angle1b, radius1);
    float[] p1b = new float[]{pth[0] + center1[0], pth[1] + center1[1]};
    pth = getVector(angle2a, radius2);
    float[] p2a = new float[]{pth[0] + center2[0], pth[1] + center2[1]};
    pth = getVector(angle2b, radius2);
    float[] p2b = new float[]{pth[0] + center2[0], pth[1] + center2[1]};

    // Calculate the length of the handles of beziar curves
    float totalRadius = radius1 + radius2;
    float[] pp = new float[]{p1a[0] - p2a[0], p1a[1] - p2a[1]};
    // The handle length grows with the gap between the attachment points, is capped at v *
    // handle_len_rate (1.2 in onDraw's call), and shrinks once d falls below half the sum of the
    // radii.
    float rate = Math.min(v*handle_len_rate, getLength(pp) / totalRadius)
        * Math.min(1, d*2 / totalRadius);
    float[] handle_len = new float[2];
    handle_len[0] = radius1 * rate;
    handle_len[1] = radius2 * rate;

    // Draw metaball path
    pth = getVector(angle1a - pi2, handle_len[0]);
    float[] cp1 = new float[]{p1a[0] + pth[0], p1a[1] + pth[1]};

    pth = getVector(angle2a + pi2, handle_len[1]);
    float[] cp2 = new float[]{p2a[0] + pth[0], p2a[1] + pth[1]};

    pth = getVector(angle2b - pi2, handle_len[1]);
    float[] cp3 = new float[]{p2b[0] + pth[0], p2b[1] + pth[1]};

    pth = getVector(angle1b + pi2, handle_len[0]);
    float[] cp4 = new float[]{p1b[0] + pth[0], p1b[1] + pth[1]};

    Path ballPaths = new Path();
    // The outline runs along a curve from circle 1 to circle 2, a straight line across circle 2, a
    // curve back, and a straight line across circle 1.
    ballPaths.moveTo(p1a[0], p1a[1]);
    ballPaths.cubicTo(cp1[0], cp1[1], cp2[0], cp2[1], p2a[0], p2a[1]);
    ballPaths.lineTo(p2b[0], p2b[1]);
    ballPaths.cubicTo(cp3[0], cp3[1], cp4[0], cp4[1], p1b[0], p1b[1]);
    ballPaths.lineTo(p1a[0], p1a[1]);
    ballPaths.close();

    canvas.drawPath(ballPaths, paint);
  }
  private float getLength(float[] v){
    return (float) Math.sqrt(v[0]*v[0]+v[1]*v[1]);
  }
  private float getDistance(float[] v1, float[] v2 ) {
    float a = v1[0]-v2[0];
    float b = v1[1]-v2[1];
    return (float)Math.sqrt(a*a+b*b);
  }
  private  float[] getVector( float r , float l){
    float x  = (float) (l * Math.cos(r));
    float y  = (float) (l * Math.sin(r));
    return new float[]{x,y};
  }
  /**
   * The most a fixed ball grows: 30% when the moving ball's center reaches its center.
   */
  private final float SCALE_RATE = 0.3f;
  private float HANDLE_LEM_RATE = 2;
  private MoveAnimation wa; 
  private Paint  paint  ;
  //位移系数，运动动画
  private float mInterpolatedTime;
  //运动最大位移
  private float maxLength ;

  private RectF ball1;
  private ArrayList<Circle> circlePaths;

  private Circle  circle;
  private float radius  ; 
  /**
   * The gap between neighbouring balls' edges, so neighbouring centers sit radius*2 + ballLine
   * apart.
   */
  private float ballLine  ;
  private float smallRadius ;
  private int ballNum ;
  private int ballColor;
  public MetaballView(Context context) {
    this(context,null);
  }

  public MetaballView(Context context, AttributeSet attrs) {
    this(context, attrs,0);
  }


  public MetaballView(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle)  ;
    paint   = new Paint()  ;
    radius  = 10;
    smallRadius = radius/4f*3f;
    ballNum = 3; 
    ballLine = radius*2 ;
    ball1 = new RectF();
    ballColor = 0xff4d9bff;
    circlePaths = new ArrayList<Circle>();
    //自定义属性的获取
    final TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.MetaballView, defStyle, 0 );
    // radius is read in pixels from the ballRadius dimension, and smallRadius and ballLine are
    // recomputed below because their earlier values came from the default of 10.
    radius = a.getDimensionPixelSize( R.styleable.MetaballView_ballRadius, (int) radius );
    ballNum = a.getInteger(R.styleable.MetaballView_ballNum, ballNum);
    ballColor = a.getColor(R.styleable.MetaballView_ballColor, ballColor);
    // A ballMode of 0 draws outlines; any other value draws filled balls.
    paint.setStyle(a.getInt(R.styleable.MetaballView_ballMode, 0) == 0 ? Paint.Style.STROKE : Paint.Style.FILL);
    a.recycle();
    smallRadius = radius/4f*3f;
    ballLine = radius*2 ;

    // init has to run after the attributes are read because it uses radius, ballNum and ballColor.
    init();

  }
  
  
  /**
   * 设置画笔样式
   * @param mode  
   * 0：STROKE 空心
   * 其他：FILL 实心
   */
  public void setPaintMode(int mode) {
    paint.setStyle(mode == 0
        ? Paint.Style.STROKE
        : Paint.Style.FILL);
    invalidate();
  }

  private void init(){
    paint.setColor(ballColor);
    paint.setAntiAlias(true);
    //设置圆及其圆心
    Circle c = new Circle();
    // With radius 10, ballLine is 20 and the fixed balls sit at x 40, 80 and 120 for three balls,
    // y 13; the moving ball's x set here is overwritten in each onDraw.
    c.center = new float[]{radius+ballLine,  radius*1.3f};
    c.radius = smallRadius;
    this.circlePaths.add(c);

    //循环添加圆
    for(int i=1; i < this.ballNum+1; i++){
      c = new Circle();
      c.center = new float[]{(radius*2+ballLine)*i,  radius*1.3f};
      c.radius = this.radius;
      this.circlePaths.add(c);
    }
    // The end of the moving ball's travel, one spacing past the last fixed ball: 160 in the
    // example above.
    this.maxLength = (radius*2+ballLine)*(ballNum+1);
  }

  @Override
  protected void onDraw(Canvas canvas){
    super.onDraw( canvas );
    this.circle = this.circlePaths.get(0);
    //坐标x轴等于运动滑块位移量*最大运动位移
    this.circle.center[0] =  this.maxLength * this.mInterpolatedTime;

    this.ball1.left = this.circle.center[0] - this.circle.radius + this.smallRadius;
    this.ball1.top  = this.circle.center[1] - this.circle.radius ; 
    this.ball1.right  = this.ball1.left + this.circle.radius*2;
    this.ball1.bottom  = this.ball1.top + this.circle.radius*2;
    canvas.drawCircle(this.ball1.centerX(), this.ball1.centerY(),this.circle.radius, paint); 
    int size = this.circlePaths.size();
    //画其他
    for(int i=1; i < size; i++){
      // Links fixed ball i to moving ball 0 with a spread of 0.6, and a bridge forms only within 4
      // radii.
      this.metaball(canvas, i, 0, 0.6f,HANDLE_LEM_RATE,4*this.radius);
    }
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ){
    // The track plus the moving ball's diameter, so radius 10 with three balls asks for 160 + 15 =
    // 175 by 26 pixels before resolveSizeAndState fits this to the parent's spec.
    int w = (int) ((radius*2+ballLine)*(ballNum+1)+smallRadius*2);
    int h = (int)( radius*2*1.3f);
    int widthSize = resolveSizeAndState( w, widthMeasureSpec, 0 );
    int heightSize = resolveSizeAndState( h, heightMeasureSpec, 0 );
    setMeasuredDimension( widthSize, heightSize );
  }

  private void stopAnimation(){
    this.clearAnimation();
    postInvalidate();
  }

  /**
   * Each call builds a new animation with 2.5 s per pass, repeating forever and reversing so the
   * ball slides back.
   */
  private void startAnimation(){
    wa = new MoveAnimation();
    wa.setDuration(2500); 
    wa.setInterpolator(new AccelerateDecelerateInterpolator());
    wa.setRepeatCount(Animation.INFINITE);
    wa.setRepeatMode(Animation.REVERSE);
    // This calls View.startAnimation(Animation); the no-argument method is this class's own.
    startAnimation( wa );
  }
  @Override
  protected void onVisibilityChanged( View changedView, int visibility ){
    super.onVisibilityChanged( changedView, visibility );
    if(visibility == GONE ||visibility == INVISIBLE  ){	
      stopAnimation();
    }else{	
      startAnimation();
    }
  }

  @Override
  protected void onAttachedToWindow(){
    super.onAttachedToWindow();
    startAnimation();
  }

  @Override
  protected void onDetachedFromWindow(){
    stopAnimation();
    super.onDetachedFromWindow();
  }

  private class  MoveAnimation extends Animation{
    @Override
    protected void applyTransformation( float interpolatedTime, Transformation t ){
      super.applyTransformation( interpolatedTime, t );
      // This value feeds onDraw's position calculation, and invalidate requests the next frame.
      MetaballView.this.mInterpolatedTime = interpolatedTime;  
      invalidate();
    }
  }
}
