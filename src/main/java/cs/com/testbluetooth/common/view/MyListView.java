/*
 * Replaces the height spec with AT_MOST and a very large size, so the list measures tall enough
 * for all of its rows.
 */
package cs.com.testbluetooth.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在ScrollView中显示ListView
 *
 */

public class MyListView extends ListView{

	 public MyListView(Context context, AttributeSet attrs) {  
	        super(context, attrs);  
	    }  
	  
	 public MyListView(Context context) {  
	        super(context);  
	    }  
	  
	 public MyListView(Context context, AttributeSet attrs, int defStyle) {  
	        super(context, attrs, defStyle);  
	    }  
	  
	 @Override  
	    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	  
	        // The shift keeps the size inside the bits a MeasureSpec leaves for size, since its
	        // top two bits hold the mode.
	        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>> 2,  
	                   MeasureSpec.AT_MOST);  
	  
	        super.onMeasure(widthMeasureSpec, expandSpec);  
	   
	    }
}
