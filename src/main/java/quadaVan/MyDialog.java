/*
 * Builds three kinds of dialog for the caller. One is a confirm-exit alert that finishes the
 * activity. Another is a custom-layout dialog whose title, message, optional input box and one or
 * two buttons are filled in, shown and then sized from the screen size. The last is a small
 * progress dialog sized from the screen width and returned unshown. Sizes come from
 * GlobalParameter.getScreenWidth and getScreenHeight, so percentages turn into pixels of the
 * current screen.
 */
package quadaVan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvanix.office.R;

public class MyDialog 
{

	static ViewGroup.MarginLayoutParams marginLayoutParams = null;
	/**
	 * The context must be an Activity, because the positive button casts it and calls finish(). A
	 * null or empty title falls back to a fixed default title.
	 */
	public static void outAppDialog(final Context context, String title) 
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if(title==null||title.isEmpty())
		{
			builder.setTitle("退出应用");
		}else
		{
			builder.setTitle(title);
		}
		
		// The negative listener does nothing itself, since an AlertDialog button click already
		// dismisses the dialog.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
					
			public void onClick(DialogInterface dialog, int which)
			{
						
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
					public void onClick(DialogInterface dialog, int which) 
					{
						((Activity) context).finish();
					}
				});
		builder.create();
		builder.show();
		 
	}
	
	/**
	 * Shows the dialog right away and returns {confirm button, dialog, cancel button, edit text},
	 * so callers cast by index 0 to 3. 标题内容 and btn2Content must be non-null because isEmpty() is
	 * called on them, and isCircle is unboxed, so null throws. A null btn1Content hides the cancel
	 * button, while an empty one shows it with default text.
	 */
	public static Object[] returnLDialog(final Context context, final String 标题内容,
			String dilogContent, String hint, String btn1Content,
			String btn2Content,Boolean isCircle) {
		
		LinearLayout y空间=null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// isCircle only picks between two layouts, which must both contain the same view ids
		// looked up below.
		if(isCircle)
		{
			y空间 = (LinearLayout) inflater
			.inflate(R.layout.s_view_dialog_circle_custom, null);
		}else
		{
			y空间 = (LinearLayout) inflater
			.inflate(R.layout.s_view_dialog_custom, null);
		}
		
		
		final Dialog dialog = new Dialog(context, R.style.mythem_mask_dialog);
		

		TextView tvTitle = (TextView) y空间.findViewById(R.id.dialog_custom_title);
		TextView tvContent = (TextView) y空间
				.findViewById(R.id.dialog_custom_content);
		EditText etIput = (EditText) y空间
				.findViewById(R.id.editText);
		Button btConfirm = (Button) y空间
				.findViewById(R.id.dialog_custom_confirm);
		Button btCancel = (Button) y空间.findViewById(R.id.dialog_custom_cancel);

		if (!标题内容.isEmpty()) {
			tvTitle.setText(标题内容);
		} else {
			tvTitle.setText("温馨提示");
		}

		if (dilogContent != null && !dilogContent.isEmpty()) {
			tvContent.setText(dilogContent);
		} else {
			tvContent.setVisibility(View.GONE);
		}

		if (hint != null && !hint.isEmpty())
		{
			
			etIput.setVisibility(View.VISIBLE);
			etIput.setHint(hint);
			
			// The cast assumes the edit text's parent is a LinearLayout. Its height is 40% of
			// screen height, so 1920 px gives 768 px.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) etIput.getLayoutParams();

			linearParams.height=(int)(GlobalParameter.getScreenHeight(context)*0.4);
			
			
			etIput.setLayoutParams(linearParams);
			
		} else {
			etIput.setVisibility(View.GONE);
		}

		if (btn1Content != null) 
		{
			btCancel.setVisibility(View.VISIBLE);
			if (!btn1Content.isEmpty()) 
			{
				btCancel.setText(btn1Content);
			} else
			{
				btCancel.setText("取消");
			}

		} else {
			btCancel.setVisibility(View.GONE);
		}

		if (!btn2Content.isEmpty()) {
			btConfirm.setText(btn2Content);
		} else {
			btConfirm.setText("确定");
		}

		// Both buttons dismiss by default. A caller that sets its own listener on a returned
		// button replaces this one and must dismiss the dialog itself.
		btConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg) 
			{

				dialog.dismiss();
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				
					dialog.dismiss();
				
			}
		});

		// The custom view and window size are applied to the window after show().
		dialog.show();

		dialog.getWindow().setContentView(y空间);

		int w = GlobalParameter.getScreenWidth(context);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		
		// Width is 95% of screen width, so 1080 px gives 1026. Height is 40% of screen height, so
		// 1920 px gives 768.
		lp.width = (int) (w / 10f * 9.5f);
		lp.height = (int) ((GlobalParameter.getScreenHeight(context)) / 10f * 4.0f);

		
		dialog.getWindow().setAttributes(lp);

		return new Object[] { btConfirm, dialog, btCancel, etIput };
		
	}

	/**
	 * The caller must call show(). The size comes from screen width alone: 1080 px gives 216 by
	 * 172 (172.8 truncated). Touching outside does not cancel the dialog.
	 */
	public static Dialog newProgressDialog(Context context) 
	{

		LayoutInflater inflater = LayoutInflater.from(context);

		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.s_view_progress_layout,
				null);



		Dialog progressDialog = new Dialog(context, R.style.my_progress_dialog);

	
		progressDialog.getWindow().setContentView(v);

		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		lp.width = (int) (GlobalParameter.getScreenWidth(context) * 0.2f);
		lp.height = (int) (GlobalParameter.getScreenWidth(context) * 0.16f);
		progressDialog.getWindow().setWindowAnimations(
				R.style.dialogWindowAlphaAnim);
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	}

}
