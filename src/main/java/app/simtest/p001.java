/*
 * Shows one page image from MadPlayer full screen, lets the user pan and pinch-zoom it, and lays
 * input views over regions defined by each frame's point list. Each frame becomes either a row of
 * edit fields or a row of touch buttons, each button paired with a result picture. loadPage reads
 * the bitmap, fits it to the screen width and rebuilds the overlays; refreshViews then maps each
 * overlay's stored bounds through imageMatrix and scale to screen margins. The shared margins Rect
 * is scratch space that each layout helper fills and its caller reads at once. Gesture callbacks
 * post messages to handler, while onCreate restores the saved page, places the fixed buttons in
 * 640x480 design units and starts a background StateWatcher.
 */
package app.simtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;

public class p001 extends Activity implements MediaPlayer.OnCompletionListener,
		GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener,
		View.OnTouchListener// ImageView
{
	/**
	 * Message codes posted to handler: 0 after each accepted scale or scroll step, 2 on touch
	 * down, 3 on touch up; their handling lives in the handler class.
	 */
	final int MSG_TEST_FILE_TAP = 0;
	final int MSG_TEST_REPAINT = 2;
	final int MSG_TEST_PAGE_TO_INTERACT = 3;

	/**
	 * Works out to 2.4 and becomes maxScale on every page load.
	 */
	final float SCALE_MAX = 2.0f * 1.2f; // 拡大の最大値

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	/**
	 * Copied from p000 in loadPage; scrollTo* and update* helpers measure right and bottom margins
	 * against these values.
	 */
	static int screenWidth;
	static int screenHeight;
	static ImageView pageImageView; // ページ画像の表示先
	/**
	 * Current zoom, kept equal to the matrix scale because onScale multiplies both by the same
	 * factor; overlay sizes and text size are multiplied by it.
	 */
	float scale; // 倍率
	float minScale; // 最少値
	float maxScale; // 最大値
	/**
	 * Maps bitmap pixels to view pixels; every helper maps the full image rect through it to find
	 * the image's current on-screen origin.
	 */
	Matrix imageMatrix = new Matrix(); // 行列
	int imageWidth; // 画像幅
	int imageHeight; // 画像高さ
	Point screenSize = new Point(0, 0);
	/**
	 * Shared scratch rect: left and top are offsets from the screen's left and top, right and
	 * bottom are distances from the right and bottom edges, as RelativeLayout margins expect. Each
	 * helper overwrites it, so a caller must use it before calling the next helper.
	 */
	Rect margins = new Rect(); // ビューのマージン

	/**
	 * ページをロードする。
	 */
	public void loadPage(int index) throws IOException {
		// Resetting to 0 re-enables pan and zoom, because onScale and onScroll only act when
		// gestureMode is 0. The page shown is MadPlayer.pageIndex.
		loadState = 0;

		gestureMode = 0;
		interactionMode = 0;

		// While the field has focus it shows only the 1-based number, for example "3", so it can
		// be edited. Otherwise it shows position and total, for example "3/12".
		if (pageEditText.isFocused()) {
			pageEditText.setText(String.format("%d", MadPlayer.pageIndex + 1));
		} else {
			pageEditText.setText(String.format("%d/%d", MadPlayer.pageIndex + 1,
					MadPlayer.instance.header.itemCount));
		}

		loadPageData();

		// Bitmap
		pageBitmap = MadPlayer.instance.readBitmap(MadPlayer.pageIndex);
		imageWidth = pageBitmap.getWidth();
		imageHeight = pageBitmap.getHeight();

		screenWidth = p000.screenWidth;
		screenHeight = p000.screenHeight;
		pageImageView.setImageBitmap(pageBitmap);

		// Fits the page to the screen width. For example, an 800 px screen and a 1600 px image
		// give 0.5. Because minScale takes this value, zooming out past fit-width is refused.
		scale = (float) screenWidth / imageWidth;

		minScale = scale;
		maxScale = SCALE_MAX;

		// setScale replaces the whole matrix, so any pan or zoom left over from the previous page
		// is dropped before clamping.
		imageMatrix.setScale(scale, scale, 0f, 0f);
		fitImageToScreen();
		pageImageView.setImageMatrix(imageMatrix);

		// A read failure is only logged, and the loop below then works from whatever frameList
		// holds.
		try {
			MadPlayer.instance.readFrameList();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Listeners are detached first so that focus changes caused by removeAllViews do not reach
		// the old cells' listeners.
		int viewCount = pageLayout.getChildCount();
		for (int i = 0; i < viewCount; i++) {
			pageLayout.getChildAt(i).setOnFocusChangeListener(null);
		}
		pageLayout.removeAllViews();

		// Each frame gets a fresh RowState in pageViews, which has 256 slots, so frameList must
		// not exceed 256 entries.
		for (int i = 0; i < MadPlayer.instance.frameList.size(); i++) {
			pageViews[i] = new RowState(this);
			pageViews[i].result = 0;
			int count = MadPlayer.instance.frameList.get(i).count;

			// count packs the frame layout. count >> 8 of 1 or 2 means edit fields, count & 7 is
			// the cell count (0 to 7), and bit 16 << j picks cell j's picture. For example, 0x103
			// gives three edit fields.
			if (count >> 8 == 1
					|| count >> 8 == 2) {
				// Views fill the parent and are then positioned purely by margins set in
				// refreshViews.
				for (int j = 0; j < (count & 7); j++) {
					pageViews[i].editors[j] = new MyEditText(this);
					pageViews[i].editors[j].setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					pageViews[i].editors[j].setImeOptions(EditorInfo.IME_ACTION_GO);
					pageViews[i].editors[j].setGravity(Gravity.CENTER);
					pageViews[i].editors[j].setTextColor(Color.BLACK);
					pageViews[i].editors[j].setSingleLine();
					pageViews[i].editors[j].setFocusableInTouchMode(true);
					
					// Bounds must be filled before refreshViews reads them to compute margins.
					computeEditBounds(i, j);
					
					pageViews[i].editors[j].setOnFocusChangeListener(new CellFocusListener(this));
					pageViews[i].editors[j].setOnEditorActionListener(new SubmitEditorListener(this));

					pageLayout.addView(pageViews[i].editors[j]);
				}
			} else {
				// Every other frame type gets a button plus a picture per cell; the picture shows
				// the cell's result.
				for (int j = 0; j < (count & 7); j++) {
					pageViews[i].labels[j] = new TouchAreaButton(this);
					pageViews[i].pictures[j] = new TouchAreaImageView(this);
					pageViews[i].labels[j].setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					pageViews[i].pictures[j].setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

					pageViews[i].labels[j].setSoundEffectsEnabled(true);
					pageViews[i].labels[j].setBackgroundResource(R.drawable.edit);
					
					// Fills both the button's and the picture's bounds in one pass.
					computeBoxBounds(i, j);
					
					pageViews[i].labels[j].setOnFocusChangeListener(new FocusListener(this));
					pageViews[i].labels[j].setOnClickListener(new ClickListener(this));

					// The picture is added after its button, so it draws above it in the
					// RelativeLayout.
					pageLayout.addView(pageViews[i].labels[j]);
					pageLayout.addView(pageViews[i].pictures[j]);
				}
			}
		}
		// The new views have no useful margins until this call positions them.
		refreshViews();
	}

	/**
	 * 各ビューのマージンをすべて再設定する。
	 */
	public void refreshViews() {
		// Iterates the same frames and cells as loadPage, so pageViews must have been rebuilt for
		// the current frameList before this runs.
		for (int i = 0; i < MadPlayer.instance.frameList.size(); i++) {
			int count = MadPlayer.instance.frameList.get(i).count;
			if (count >> 8 == 1 || count >> 8 == 2) {
				for (int j = 0; j < (count & 7); j++) {
					// In MODE_PAGE every cell is repositioned; in any other mode only the focused
					// cell is updated.
					if (mode == MODE_PAGE) {
						updateEditMargins(i, j);
						
						((MarginLayoutParams) pageViews[i].editors[j].getLayoutParams()).setMargins(margins.left, margins.top,
								margins.right, margins.bottom);
						// Text size follows zoom: 15 px at scale 1, 7.5 px at 0.5.
						pageViews[i].editors[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, scale	* 15);
						pageViews[i].editors[j].requestLayout();
					} else if (pageViews[i].editors[j].isFocused()) {
						updateEditMargins(i, j);
						
						((MarginLayoutParams) pageViews[i].editors[j].getLayoutParams()).setMargins(margins.left, margins.top,
								margins.right, margins.bottom);
						pageViews[i].editors[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, scale	* 15);
						pageViews[i].editors[j].requestLayout();
					}
				}
			} else {
				for (int j = 0; j < (count & 7); j++) {
					if (mode == MODE_PAGE) {
						// Picture margins are computed and applied before the button's, because
						// both helpers write the same margins rect.
						updateBoxMargins(i, j);
						
						((MarginLayoutParams) pageViews[i].pictures[j].getLayoutParams()).setMargins(margins.left, margins.top,
								margins.right, margins.bottom);
						updateBoxMarginsFor(i, j);
						((MarginLayoutParams) pageViews[i].labels[j].getLayoutParams()).setMargins(margins.left, margins.top,
								margins.right, margins.bottom);
						// Bit j of result means cell j has a result to show, and bit 16 << j of
						// count selects which drawable is used. For j = 2, these are result bit 4
						// and count bit 64.
						if ((pageViews[i].result & (1 << j)) != 0) {
							if ((count & (16 << j)) != 0) {
								pageViews[i].pictures[j].setBackgroundResource(R.drawable.k004_000);
							} else {
								pageViews[i].pictures[j].setBackgroundResource(R.drawable.k004_001);
							}
							pageViews[i].pictures[j].setVisibility(View.VISIBLE);
							pageViews[i].pictures[j].requestLayout();
						} else {
							// INVISIBLE hides the picture but keeps its layout slot.
							pageViews[i].pictures[j].setVisibility(View.INVISIBLE);
						}
						pageViews[i].labels[j].requestLayout();
					} else if (pageViews[i].labels[j].isFocused()) {
						updateBoxMarginsFor(i, j);
						((MarginLayoutParams) pageViews[i].labels[j].getLayoutParams()).setMargins(margins.left, margins.top,
								margins.right, margins.bottom);
						pageViews[i].labels[j].requestLayout();
					}
				}
			}
		}
	}

	RelativeLayout pageLayout;
	ImageButton topLeftButton;
	EditText pageEditText;

	ImageButton leftButton;
	ImageButton rightButton;

	Button exitButton;

	/**
	 * mode value under which refreshViews repositions all overlay views.
	 */
	final private int MODE_PAGE = 0;

	int mode = 0;
	/**
	 * volatile so values written on the UI thread are seen by other threads; -1 until onCreate or
	 * loadPage sets 0.
	 */
	volatile int loadState = -1;

	int selectedIndex = -1;
	int lastIndex = -1;
	/**
	 * Starts at 1, which blocks pan and zoom, until loadPage sets it to 0.
	 */
	int gestureMode = 1;
	int interactionMode = 1;
	/**
	 * Set true just before the StateWatcher thread starts and false in onDestroy; volatile for
	 * visibility across threads.
	 */
	volatile boolean running = false;
	boolean visible = true;
	boolean enabled = true;

	Bitmap pageBitmap; // ページ画像

	/**
	 * One RowState per frame of the current page, indexed by frame number.
	 */
	RowState pageViews[] = new RowState[256];
	
	Handler handler = new MessageHandler(this);
	private static final String TAG = "mb";

	int pendingCount = 0, pendingOffset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, so this order cannot change.
		super.onCreate(savedInstanceState);

		// 画面タイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 通知バーを非表示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.p001);

		// スクリーンをオフさせない
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 保存されたファイル番号
		SharedPreferences settings = getSharedPreferences("p001", Context.MODE_PRIVATE);
		// Restores the last page. A saved index past the last item, such as 10 when itemCount is
		// 8, falls back to 0.
		MadPlayer.pageIndex = settings.getInt("box", 0);
		if (MadPlayer.pageIndex > MadPlayer.instance.header.itemCount-1) {
			MadPlayer.pageIndex = 0;
		}
		pageImageView = (ImageView) findViewById(R.id.imageView1);
		pageImageView.setOnTouchListener(this);
		// ジェスチャーを取得
		scaleDetector = new ScaleGestureDetector(this, this);
		gestureDetector = new GestureDetector(this);

		pageLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		
		topLeftButton = (ImageButton) findViewById(R.id.imageButton1);
		// Positions are written in 640x480 design units scaled to the real screen. On a 1280 px
		// wide screen the right margin is 1164, leaving the button 116 px wide at the top left.
		margins.left = p000.screenWidth * 000 / 640;
		margins.right = p000.screenWidth * 582 / 640;
		margins.top = p000.screenHeight * 000 / 480;
		margins.bottom = p000.screenHeight * 408 / 480;
		((MarginLayoutParams) topLeftButton.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);
		// The button starts hidden even though its click listener is attached.
		topLeftButton.setVisibility(View.INVISIBLE);
		topLeftButton.setOnClickListener(new ShowDialogClickListener(this));
		
		exitButton = (Button) findViewById(R.id.imageButton_exit);
		// Negative right and top margins push the exit button slightly past the top-right edges.
		margins.left = p000.screenWidth * 576 / 640;
		margins.right = p000.screenWidth * -2 / 640;
		margins.top = p000.screenHeight * -4 / 480;
		margins.bottom = p000.screenHeight * 420 / 480;
		((MarginLayoutParams) exitButton.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);
		exitButton.setOnTouchListener(new BackTouchListener(this));

		pageEditText = (EditText) findViewById(R.id.editText1);
		// Text height is 24/480 of screen height, for example 48 px on a 960 px screen.
		pageEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 24	/ 480);
		layoutEditButton(56, 36);
		pageEditText.setOnFocusChangeListener(new PageFocusListener(this));
		pageEditText.setOnEditorActionListener(new PageEditorActionListener(this));

		// ページを読み込む
		try {
			// Loads before the page buttons are looked up; loadPage does not touch leftButton or
			// rightButton.
			loadPage(MadPlayer.pageIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// ページ戻るボタン表示座標の指定
		leftButton = (ImageButton) findViewById(R.id.imageButton3);
		// Must follow the findViewById above, because the helper reads the leftButton field.
		setLeftButtonMargins(224, 444);
		leftButton.setOnClickListener(new PrevPageClickListener(this));

		// ページ進むボタン表示座標の指定
		rightButton = (ImageButton) findViewById(R.id.imageButton4);
		setRightButtonMargins(416, 444);
		rightButton.setOnClickListener(new NextPageClickListener(this));


		// running is set before the thread starts, so the thread sees true from its first read.
		loadState = 0;
		gestureMode = 0;
		interactionMode = 0;
		running = true;

		new Thread(new StateWatcher(this)).start();
	}

	/**
	 * Scrolls so the given edit field comes into view. The field's screen margins are computed as
	 * in updateEditMargins, and the image is moved so its top edge lands at mid-screen. If the
	 * field's left is off-screen, the image is also moved so the field's left sits 64*scale px
	 * from the left. Example: top 700 on an 800 px screen gives dy = 300, moving the image up 300
	 * px. fitImageToScreen may then pull the image back near page edges.
	 */
	public void scrollToEdit(int i, int j) {
		float dx = 0.0f;
		float dy = 0.0f;
		RectF rect = new RectF(0.0f, 0.0f, imageWidth, imageHeight);
		imageMatrix.mapRect(rect);
		// bounds.right and bounds.bottom hold width and height, not edge coordinates (see
		// computeEditBounds).
		int left = (int) (pageViews[i].editors[j].bounds.left
				* scale + rect.left);
		int top = (int) (pageViews[i].editors[j].bounds.top
				* scale + rect.top);
		int right = (int) (pageViews[i].editors[j].bounds.right* scale);
		int bottom = (int) (pageViews[i].editors[j].bounds.bottom* scale);
		margins.left = left;
		// Converts width to a distance from the right screen edge: screenWidth minus the left edge
		// minus the scaled width.
		margins.right = screenWidth - left - right;
		margins.top = top;
		margins.bottom = screenHeight - top - bottom;

		if (margins.left < 0 || margins.right > screenWidth) {
		dx = margins.left - 64 * scale;
		}

		if (margins.top < screenHeight / 2) {
		dy = margins.top - screenHeight / 2;
		} else if (margins.top > screenHeight / 2) {
		dy = margins.top - screenHeight / 2;
		}

		imageMatrix.postTranslate(-dx, -dy);
		fitImageToScreen();
	}

	
	/**
	 * Same scrolling as scrollToEdit, applied to a button cell's bounds.
	 */
	public void scrollToBox(int i, int j) {
		float dx = 0.0f;
		float dy = 0.0f;
		RectF rect = new RectF(0.0f, 0.0f, imageWidth, imageHeight);
		imageMatrix.mapRect(rect);
		int left = (int) (pageViews[i].labels[j].bounds.left
				* scale + rect.left);
		int top = (int) (pageViews[i].labels[j].bounds.top
				* scale + rect.top);
		int right = (int) (pageViews[i].labels[j].bounds.right* scale);
		int bottom = (int) (pageViews[i].labels[j].bounds.bottom* scale);
		margins.left = left;
		margins.right = screenWidth - left - right;
		margins.top = top;
		margins.bottom = screenHeight - top - bottom;

		if (margins.left < 0 || margins.right > screenWidth) {
		dx = margins.left - 64 * scale;
		}

		if (margins.top < screenHeight / 2) {
		dy = margins.top - screenHeight / 2;
		} else if (margins.top > screenHeight / 2) {
		dy = margins.top - screenHeight / 2;
		}

		imageMatrix.postTranslate(-dx, -dy);
		fitImageToScreen();
	}
	
	/**
	 * Puts the button's screen margins in margins. Example: bounds (100, 50, w 200, h 40), scale
	 * 0.5, image at (10, 20), screen 800x600 give left 60, top 45, right 640, bottom 535.
	 */
	public void updateBoxMarginsFor(int row, int column) {
		RectF rect = new RectF(0.0f, 0.0f, imageWidth, imageHeight);
		imageMatrix.mapRect(rect);
		int left = (int) (pageViews[row].labels[column].bounds.left
				* scale + rect.left);
		int top = (int) (pageViews[row].labels[column].bounds.top
				* scale + rect.top);
		int right = (int) (pageViews[row].labels[column].bounds.right* scale);
		int bottom = (int) (pageViews[row].labels[column].bounds.bottom* scale);
		margins.left = left;
		margins.right = screenWidth - left - right;
		margins.top = top;
		margins.bottom = screenHeight - top - bottom;
	}

	/**
	 * Same margin calculation as updateBoxMarginsFor, using the result picture's bounds.
	 */
	public void updateBoxMargins(int row, int column) {
		RectF rect = new RectF(0.0f, 0.0f, imageWidth, imageHeight);
		imageMatrix.mapRect(rect);
		int left = (int) (pageViews[row].pictures[column].bounds.left
				* scale + rect.left);
		int top = (int) (pageViews[row].pictures[column].bounds.top
				* scale + rect.top);
		int right = (int) (pageViews[row].pictures[column].bounds.right* scale);
		int bottom = (int) (pageViews[row].pictures[column].bounds.bottom* scale);
		margins.left = left;
		margins.right = screenWidth - left - right;
		margins.top = top;
		margins.bottom = screenHeight - top - bottom;
	}

	/**
	 * Same margin calculation, using the edit field's bounds.
	 */
	public void updateEditMargins(int row, int column) {
		RectF rect = new RectF(0.0f, 0.0f, imageWidth, imageHeight);
		imageMatrix.mapRect(rect);
		int left = (int) (pageViews[row].editors[column].bounds.left
				* scale + rect.left);
		int top = (int) (pageViews[row].editors[column].bounds.top
				* scale + rect.top);
		int right = (int) (pageViews[row].editors[column].bounds.right* scale);
		int bottom = (int) (pageViews[row].editors[column].bounds.bottom* scale);
		margins.left = left;
		margins.right = screenWidth - left - right;
		margins.top = top;
		margins.bottom = screenHeight - top - bottom;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Completion callback; clears MadPlayer's playing flag when a sound finishes.
		MadPlayer.playing = 0;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Asks for a repaint on each touch down; returning false leaves the event for other
		// handling.
		handler.sendMessage(handler.obtainMessage(MSG_TEST_REPAINT));
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Mode 1 ignores the pinch; mode 0 applies it.
		switch (gestureMode) {
		case 1:
			break;
		case 0: {
			float newScale = scale * detector.getScaleFactor();

			// A step that would leave the range is dropped whole, not clamped. From 2.3 with
			// factor 1.1, the result of 2.53 exceeds 2.4, so scale stays 2.3.
			if (newScale < minScale || newScale > maxScale) {
				break;
			}
			scale = newScale;

			imageMatrix.postScale(detector.getScaleFactor(),
					detector.getScaleFactor(), detector.getFocusX() / scale,
					detector.getFocusY() / scale);

			fitImageToScreen();
			handler.sendMessage(handler.obtainMessage(MSG_TEST_FILE_TAP));
			break;
		}
		}

		// Returning true tells the detector the step was used, so the next factor is measured from
		// this event.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the scale gesture proceed.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		switch (gestureMode) {
		case 0:
			// Distances are previous minus current position, so they are negated to make the image
			// follow the finger.
			imageMatrix.postTranslate(-distanceX, -distanceY);
			fitImageToScreen();
			handler.sendMessage(handler
					.obtainMessage(MSG_TEST_FILE_TAP));
			break;
		case 1:
			break;
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Only ACTION_UP is acted on here, by posting the page-interaction message.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP: {
			handler.sendMessage(handler
					.obtainMessage(MSG_TEST_PAGE_TO_INTERACT));
			break;
		}
		}

		// Both detectors see every event; only the scale detector's result is returned.
		gestureDetector.onTouchEvent(event);
		return scaleDetector.onTouchEvent(event);
	}

	void loadPageData() {
		// Stops any current sound before starting the page sound.
		MadPlayer.instance.stopPlayback();

		MadPlayer.instance.playSound(this, R.raw.page, this);
	}

	/**
	 * Finds the edit field among text frames and stores its cell as column + row * 8; frame 2,
	 * cell 3 gives 19. If nothing matches, selectedCell is left unchanged.
	 */
	public void indexOfView(TextView tv) {
		for (int k = 0; k < MadPlayer.instance.frameList.size(); k++) {
			int count = MadPlayer.instance.frameList.get(k).count;
			if (count >> 8 == 1
					|| count >> 8 == 2) {
				for (int i = 0; i < (count & 7); i++) {
					if (tv == pageViews[k].editors[i]) {
						MadPlayer.instance.selectedCell = i + k * 8;
						return;
					}
				}
			}
		}
	}

	/**
	 * Like indexOfView, but searches the buttons of non-text frames with the same row * 8 + column
	 * numbering.
	 */
	public void indexOfButton(View view) {
		for (int k = 0; k < MadPlayer.instance.frameList.size(); k++) {
			int count = MadPlayer.instance.frameList.get(k).count;
			if (count >> 8 == 1 || count >> 8 == 2) {
				continue;
			}
			for (int i = 0; i < (count & 7); i++) {
				if (view != pageViews[k].labels[i]) {
					continue;
				}
				MadPlayer.instance.selectedCell = i + k * 8;
				return;
			}
		}
	}

	public void layoutEditButton(int width, int height) {
		// Integer arithmetic: width 56 gives 640*56*17/24000 = 25. Vertical margins of 419 and 11
		// then leave the button 50 design units tall.
		int size = 640 * width * 17 / 24000;
		// Equal left and right margins center the button: 264 units each side leaves 112 wide.
		margins.left =p000.screenWidth * (320 - width) / 640;
		margins.right =p000.screenWidth * (320 - width) / 640;
		margins.top =p000.screenHeight * (480 - height - size) / 480;
		margins.bottom =p000.screenHeight * (height - size) / 480;

		Button editButton = (Button) findViewById(R.id.imageButton_edit);
		editButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.k100_003));
		((MarginLayoutParams) editButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);

		// The page field reuses the button's top and bottom margins. It starts 4 units inside the
		// button's left and ends 28 units before its right, giving 80 units of width.
		margins.left =p000.screenWidth * (320 - width + 4) / 640;
		margins.right =p000.screenWidth * (320 - width + 28) / 640;
		((MarginLayoutParams) pageEditText.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
	}

	/**
	 * 描画エリアの境界を計算する
	 * 
	 * @param row
	 * @param column
	 */
	public void computeEditBounds(int row, int column) {
		// Takes the bounding box of the frame's point list, storing left and top plus width and
		// height in right and bottom. The list needs at least one point. Points (10,20), (50,5),
		// (30,40) give left 10, top 5, width 40, height 35.
		int left = MadPlayer.instance.frameList.get(row).pointLists.get(column).get(0).x;
		int top = MadPlayer.instance.frameList.get(row).pointLists.get(column).get(0).y;
		int right = left;
		int bottom = top;
		
		for (int i = 1; i < MadPlayer.instance.frameList.get(row).pointLists.get(column).size(); i++) {
			if (MadPlayer.instance.frameList.get(row).pointLists.get(column).get(i).x < left) {
				left = MadPlayer.instance.frameList.get(row).pointLists.get(column).get(i).x;
			}
			if (MadPlayer.instance.frameList.get(row).pointLists.get(column).get(i).x > right) {
				right = MadPlayer.instance.frameList.get(row).pointLists.get(column).get(i).x;
			}
			if (MadPlayer.instance.frameList.get(row).pointLists.get(column).get(i).y < top) {
				top = MadPlayer.instance.frameList.get(row).pointLists.get(column).get(i).y;
			}
			if (MadPlayer.instance.frameList.get(row).pointLists.get(column).get(i).y > bottom) {
				bottom = MadPlayer.instance.frameList.get(row).pointLists.get(column).get(i).y;
			}
		}
		
		pageViews[row].editors[column].bounds.left = left;
		pageViews[row].editors[column].bounds.right = right - left;
		pageViews[row].editors[column].bounds.top = top;
		pageViews[row].editors[column].bounds.bottom = bottom - top;
	}

	/**
	 * 描画エリアの境界を計算する
	 * 
	 * @param i
	 * @param j
	 */
	public void computeBoxBounds(int i, int j) {
		// Same bounding box as computeEditBounds, for a button cell, with the result picture
		// derived from it.
		int left =MadPlayer.instance.frameList.get(i).pointLists.get(j).get(0).x;
		int top =MadPlayer.instance.frameList.get(i).pointLists.get(j).get(0).y;
		int right = left;
		int bottom = top;
		
		for (int k = 1; k < MadPlayer.instance.frameList.get(i).pointLists.get(j).size(); k++) {
			if (MadPlayer.instance.frameList.get(i).pointLists.get(j).get(k).x < left) {
				left = MadPlayer.instance.frameList.get(i).pointLists.get(j).get(k).x;
			}
			if (MadPlayer.instance.frameList.get(i).pointLists.get(j).get(k).x > right) {
				right = MadPlayer.instance.frameList.get(i).pointLists.get(j).get(k).x;
			}
			if (MadPlayer.instance.frameList.get(i).pointLists.get(j).get(k).y < top) {
				top = MadPlayer.instance.frameList.get(i).pointLists.get(j).get(k).y;
			}
			if (MadPlayer.instance.frameList.get(i).pointLists.get(j).get(k).y > bottom) {
				bottom = MadPlayer.instance.frameList.get(i).pointLists.get(j).get(k).y;
			}
		}
		
		pageViews[i].labels[j].bounds.left = left;
		pageViews[i].labels[j].bounds.right = right - left;
		pageViews[i].labels[j].bounds.top = top;
		pageViews[i].labels[j].bounds.bottom = bottom - top;
		// 画像はラベルの右隣に、ラベルの高さと同じ幅で配置する
		pageViews[i].pictures[j].bounds.left = right;
		pageViews[i].pictures[j].bounds.right = bottom - top;
		pageViews[i].pictures[j].bounds.top = top;
		pageViews[i].pictures[j].bounds.bottom = bottom - top;
	}

	/**
	 * ページ移動ボタンの位置を指定する
	 * 
	 * @param x
	 * @param y
	 */
	public void setRightButtonMargins(int x, int y) {
		// Centers a 48-unit square on design point (x, y). For (416, 444) the margins are left
		// 392, right 200, top 420 and bottom 12.
		margins.left = p000.screenWidth * (x - 24) / 640;
		margins.right = p000.screenWidth * (640 - x - 24) / 640;
		margins.top = p000.screenHeight * (y - 24) / 480;
		margins.bottom = p000.screenHeight * (480 - y - 24) / 480;
		((MarginLayoutParams) rightButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
	}

	/**
	 * ページ移動ボタンの位置を指定する
	 * 
	 * @param x
	 * @param y
	 */
	public void setLeftButtonMargins(int x, int y) {
		// Same square layout for the previous-page button; (224, 444) gives left 200 and right
		// 392.
		margins.left = p000.screenWidth * (x - 24) / 640;
		margins.right = p000.screenWidth * (640 - x - 24) / 640;
		margins.top = p000.screenHeight * (y - 24) / 480;
		margins.bottom = p000.screenHeight * (480 - y - 24) / 480;
		((MarginLayoutParams) leftButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
	}

	/**
	 * Clamps the image position after any matrix change. Vertically, an image shorter than the
	 * screen is centered. Otherwise its top may sit at most topLimit below the screen top, and its
	 * bottom at most bottomLimit above the screen bottom. Horizontally, only one edge is
	 * corrected: the left edge is checked first.
	 */
	public void fitImageToScreen() {
		float dx = 0.0f;
		float dy = 0.0f;

		RectF rect = new RectF(0.0f, 0.0f, imageWidth , imageHeight);
		imageMatrix.mapRect(rect);
		float height = rect.height();
		float width = rect.width();

		int topLimit = p000.screenWidth * 54 / 640;
		int bottomLimit = p000.screenHeight * 40 / 480;
		int leftLimit = p000.screenWidth * 54 / 640;
		int rightLimit = p000.screenWidth * 54 / 640;
		// Example: a 400 px tall image on a 600 px screen with top at 0 gives dy = 100, centering
		// it.
		if (height < p000.screenHeight) {
			dy = (p000.screenHeight - height) / 2 - rect.top;
		} else if (rect.top > topLimit) {
			dy = topLimit - rect.top;
		} else if (rect.bottom < p000.screenHeight - bottomLimit) {
			dy = p000.screenHeight - rect.bottom - bottomLimit;
		}
		
		if (rect.left > leftLimit) {
			dx = leftLimit - rect.left;
		} else if (rect.right < p000.screenWidth - rightLimit) {
			dx = p000.screenWidth - rect.right - rightLimit;
		}

		// Both corrections are applied as one translation on top of the current matrix.
		imageMatrix.postTranslate(dx, dy);
	}

	/**
	 * Removes every overlay except a focused edit field or button; pictures are always removed.
	 * addUnfocusedViews re-adds the same set, so focus must not move between the two calls, or
	 * addView meets a view that still has a parent and throws.
	 */
	public void removeUnfocusedViews() {
		for (int k = 0; k < MadPlayer.instance.frameList.size(); k++) {
			int count = MadPlayer.instance.frameList.get(k).count;
			if (count >> 8 == 1
					|| count >> 8 == 2) {
				for (int i = 0; i < (count & 7); i++) {
					if (!pageViews[k].editors[i].isFocused()) {
						pageLayout.removeView(pageViews[k].editors[i]);
					}
				}
			} else {
				for (int i = 0; i < (count & 7); i++) {
					if (!pageViews[k].labels[i].isFocused()) {
						pageLayout.removeView(pageViews[k].labels[i]);
					}

					pageLayout.removeView(pageViews[k].pictures[i]);
				}
			}
		}
	}

	/**
	 * Re-adds what removeUnfocusedViews took off, using the same focus test.
	 */
	public void addUnfocusedViews() {
		for (int k = 0; k < MadPlayer.instance.frameList.size(); k++) {
			int count = MadPlayer.instance.frameList.get(k).count;
			if (count >> 8 == 1
					|| count >> 8 == 2) {
				for (int i = 0; i < (count & 7); i++) {
					if (!pageViews[k].editors[i].isFocused()) {
						pageLayout.addView(pageViews[k].editors[i]);
					}
				}
			} else {
				for (int i = 0; i < (count & 7); i++) {
					if (!pageViews[k].labels[i].isFocused()) {
						pageLayout.addView(pageViews[k].labels[i]);
					}

					pageLayout.addView(pageViews[k].pictures[i]);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and returns to p000. CLEAR_TOP removes activities above p000,
		// and the slide animation plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent = new Intent();
			intent.setClass(this, p000.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(
					android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// 次回ファイルオープン時、前回の実習番号を復元させる
		SharedPreferences settings = getSharedPreferences("p001", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// Saves the page under the same key onCreate reads; commit writes synchronously.
		editor.putInt("box", MadPlayer.pageIndex);
		editor.commit();

		// The running flag is cleared and sound stopped before p000.ready is set.
		running = false;
		MadPlayer.instance.stopPlayback();
		p000.ready = true;

		Log.d(TAG, "p001退出");

		super.onDestroy();
	}
}
