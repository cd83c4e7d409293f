/*
 * Holds public references to the widgets of one list or form row, so code that fills a row can
 * reach its views without looking them up again. It has no behaviour; other code assigns and reads
 * the fields.
 */
package quadaVan;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Final and without constructors or methods, so it carries only the references callers assign, and
 * every field starts null.
 */
public final class ZuJian {
	public View view01;
	public TextView textview01;
	public TextView textview02;
	public TextView textview03;
	public TextView textview04;
	public TextView textview05;
	public TextView textview06;
	public TextView textview07;
	public TextView textview08;
	public Button button01;
	public Button button02;
	public ImageView imageView01;

	public CheckBox delCb;
	public ImageView makePhone;
	public ImageView makeMsg;
	public ProgressBar pbDegree;
	public TextView startime;
	public TextView endTime;



	public TextView visitTime;
	public TextView visitState;
	public TextView visitThem;
	public TextView customName;
	
	public TextView cusCount;
	
	public LinearLayout linearLayout;
}
