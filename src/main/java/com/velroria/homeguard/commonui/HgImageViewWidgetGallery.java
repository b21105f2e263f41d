/*
 * Activity that lists the device's JPEG images in a grid, lets the user tick up to 9, and returns
 * their file paths. onCreate counts the matching images and sizes three parallel arrays,
 * thumbnails, paths and selected, to that count. It then starts ThumbnailLoader, which fills
 * thumbnails and paths in the background and posts to GalleryHandler to refresh the grid.
 * GalleryAdapter draws each cell from those arrays and flips selected on taps. The submit and back
 * listeners stop the loader before they read the arrays or close.
 */
package com.velroria.homeguard.commonui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroria.homeguard.R;

/**
 * 
 * CustomGallery Activity，キャンセルボタン及び完了ボタンが付けたグリッドレイアウトビュー。
 *
 */
public class HgImageViewWidgetGallery extends Activity {
	
	/**
	 * Number of matching images when the screen opened; it sizes the grid and the arrays and
	 * bounds the loader's loop.
	 */
	private int imageCount;
	
	/**
	 * Indexed by cursor position. The loader thread fills thumbnails and paths, while only taps on
	 * the main thread write selected.
	 */
	private Bitmap[] thumbnails;
	boolean[] selected;
	String[] paths;
	GalleryAdapter adapter;
	GridView gridView;
	ThumbnailLoader loader;
	private Toast toast;
	private TextView selectionCounter;
	
	// MediaStore.Images.Mediaは、画像を抽出する場所のデータベースへのURIインタフェースを含む。
	final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	// 画像カラムをフィルタリングするためのフィールド。
	final String[] projection = {	MediaColumns.DATA,
			MediaColumns._ID,
			MediaColumns.SIZE};
	
	/**
	 * Query settings shared by onCreate and the loader, so both walk the same JPEG rows, newest id
	 * first. The column indexes follow the order of projection.
	 */
	final String sortOrder = MediaColumns._ID + " desc";
	final String selection = MediaColumns.MIME_TYPE+"=?";
	final String[] selectionArgs = {"image/jpeg"};
	final int dataColumn = 0;
	final int idColumn = 1;
	final int sizeColumn = 2;
	final Handler handler = new GalleryHandler(this);

	/**
	 * Activity の起動
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.widget_gallery);
		
		//Toast Popup infor
		toast = Toast.makeText(HgImageViewWidgetGallery.this,	getResources().getString(R.string.widget_image_msg_max_select) , Toast.LENGTH_SHORT);
		
		Cursor imagecursor = getContentResolver().query(imageUri, projection, selection, selectionArgs, sortOrder);
		imageCount = imagecursor.getCount();
		
		thumbnails = new Bitmap[imageCount];
		paths = new String[imageCount];
		selected = new boolean[imageCount];
		
		gridView = findViewById(R.id.widget_image_grid_view);
		adapter = new GalleryAdapter();
		gridView.setAdapter(adapter);
		
		imagecursor.close();
		
		Button btnSubmit = findViewById(R.id.preview_video_btnsubmit);
		btnSubmit.setOnClickListener(new GallerySubmitClickListener(this));	//이미지 서브밋 버튼 클릭 리스너
				
		Button btnCancel = findViewById(R.id.preview_video_btncancel);
		btnCancel.setOnClickListener(new GalleryBackClickListener(this));	//이미지 취소 버튼 클릭 리스너
		
		selectionCounter = findViewById(R.id.widget_image_selection_counter);
		// The counter starts at 0 of a fixed maximum of 9, the same limit the adapter's onClick
		// enforces.
		selectionCounter.setText("0/"+9);
		
		//画像をキャッシングするためのスレッド
		loader = new ThumbnailLoader();
		// Started only after the arrays and the adapter exist, because it writes the arrays and
		// its messages refresh the adapter.
		loader.start();
		
	}

	
	
	private void showMaxSelectToast()
	{
		toast.show();
	}
	
	
	private int countSelected() {
		int count = 0;
		int n = selected.length;
		for (int i = 0; i < n; i++) {
			if (selected[i]) {
				count++;
			}
		}
		return count;
	}
	
	
	class ViewHolder{
		ImageView thumbnail;
		CheckBox checkBox;
		int position;
		
	}
	
	
	public class GalleryAdapter extends BaseAdapter implements View.OnClickListener{
		
		private LayoutInflater inflater;
		
		public GalleryAdapter(){
			inflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );
		}

		public int getCount() 
		{
			return imageCount;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{			
			ViewHolder holder;
			if(convertView == null)
			{
				holder = new ViewHolder();				
				convertView = inflater.inflate(R.layout.widget_gallery_gridview_item, null);
				
				holder.thumbnail = convertView.findViewById(R.id.widget_image_thumb_image);
				holder.checkBox = convertView.findViewById(R.id.widget_image_thumb_check);
				
				convertView.setTag(holder);				
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The checkbox id carries the row position, and onClick reads it back to know which
			// entry of selected to flip. A recycled view gets its id rewritten here, so it follows
			// the row it now shows.
			holder.checkBox.setId(position);
			holder.thumbnail.setId(position);
			
			convertView.setOnClickListener(this);
			holder.thumbnail.setImageBitmap(thumbnails[position]);
			
			if(thumbnails[position] != null)
			{
				holder.thumbnail.setVisibility(View.VISIBLE);	
				holder.checkBox.setVisibility(View.VISIBLE);
			}						
			
			holder.checkBox.setChecked(selected[position]);			
			holder.position = position;
			
			return convertView;
		}
		
		/**
		 * Tap handler for whole cells. Unticking always succeeds, while ticking succeeds only
		 * while fewer than 9 are ticked. Example: with 3 ticked, a tap on an unticked cell makes 4
		 * and shows "4/9". With 9 ticked, the tap shows the limit toast and changes nothing.
		 */
		public void onClick(View v) {
			
			int selectCount = countSelected();			
			ViewHolder holder = (ViewHolder)v.getTag();			
			CheckBox cb = holder.checkBox;
			if(cb != null)
			{
				int id = cb.getId();			
				if (selected[id]) {
					cb.setChecked(false);
					selected[id] = false;
					selectCount--;
				} else {
					if (selectCount < 9) {
						cb.setChecked(true);
						selected[id] = true;
						selectCount++;
					}else{
						showMaxSelectToast();
						
						return;
					}
				}
				selectionCounter.setText(selectCount+"/"+9);
			}
		
		}
	}
	
	
	
	
	/**
	 * Background thread that walks the query rows in order, putting each micro thumbnail and file
	 * path at the same index. It checks for interruption before each row, so a stop takes effect
	 * after the current thumbnail.
	 */
	class ThumbnailLoader extends Thread{		

		@Override
		public void run() {
			Cursor imagecursor = getContentResolver().query(imageUri, projection, selection, selectionArgs, sortOrder);			
			
			for(int i=0;i<imageCount; i++){
				if(isInterrupted()){//스레드가 인터럽트되면 중단
					break;
				}
				imagecursor.moveToPosition(i);
				int id = imagecursor.getInt(idColumn);

				thumbnails[i] = MediaStore.Images.Thumbnails.getThumbnail(
						getApplicationContext().getContentResolver(), id,
						MediaStore.Images.Thumbnails.MICRO_KIND, null );
				
				paths[i]= imagecursor.getString(dataColumn);
				
				// A refresh is posted after rows 0, 3, 6 and so on, and once more at the end, so
				// the grid updates in batches.
				if(i%3 == 0){
					handler.sendMessage(handler.obtainMessage());
				}
			}
			imagecursor.close();
			handler.sendMessage(handler.obtainMessage());
			
		}
		
	}	

	
	public void onBackPressed()
	{		
		loader.interrupt();
		try {
			loader.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		

		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// A screen closed some other way, such as a rotation, stops its loader too.
		loader.interrupt();
		super.onDestroy();
	}
	
}
