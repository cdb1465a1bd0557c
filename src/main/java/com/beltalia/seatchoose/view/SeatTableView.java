/*
 * Draws a cinema seat map: a screen banner and centre line, then one bitmap per seat chosen by its
 * state, moved by mPosX/mPosY and sized by defWidth times mScaleFactor. The caller sets the grid,
 * row and column counts and defWidth through the setters, then calls setSecondDraw(true), because
 * onDraw paints nothing before that. With firstDraw also on, a fixed-size thumbnail of the whole
 * grid is painted near the top-left, with a rectangle from the reft fields drawn over it.
 */
package com.beltalia.seatchoose.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.beltalia.bean.Seat;
import com.beltalia.movie.R;
import com.beltalia.util.Util;

public class SeatTableView extends View {
	/**
	 * Indexed [row][column]; null cells are skipped, which leaves gaps in the map. It must hold
	 * rowSize rows of columnSize cells, since both draw passes index it up to those bounds.
	 */
	private Seat[][] seatTable;

	private int rowSize;

	private int columnSize;

	private Paint linePaint;

	private String screenName;

	private Paint rectScreen;

	private int defWidth;

	private int seatWidth;
	int height;
	private int offHeight = 10;
	int width;
	Bitmap seat_sale;

	Bitmap seat_sold;

	Bitmap seat_selected;

	int sHeight = Util.dip2px(getContext(), 60);
	public float mScaleFactor = 1.f;
	/**
	 * Pan offset added to every x in onDraw; negative values move the map left and push leading
	 * columns out of view.
	 */
	public float mPosX = 0;
	public float mPosY = 0;
	private boolean firstDraw = false; // 判断是否画缩略 图

	private boolean secondDraw = false; // 是否绘制座位图

	public SeatTableView(Context context) {
		this(context, null);
	}

	/**
	 * Decodes the seat bitmaps; the one-argument constructor comes here too.
	 */
	public SeatTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SeatSale = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.seat_sale);
		SeatSold = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.seat_sold);
		SeatSelected = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.seat_selected);
		setVerticalScrollBarEnabled(true);// 垂直滚动条
		setHorizontalScrollBarEnabled(true);// 水平滚动条
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i("selectseatBuy", "draw");
		// Until setSecondDraw(true) is called, nothing is drawn, so the first paint cannot run on
		// an empty grid.
		if (!secondDraw) {

		} else {
			// A defWidth of at least 10 keeps seatWidth nonzero at scale 1, since the steps below
			// divide by it.
			if (defWidth < 10)
				throw new IllegalArgumentException(
						"the width must > 10, the value is " + defWidth);
			seatWidth = (int) (defWidth * mScaleFactor);
			width = getMeasuredWidth();
			height = getMeasuredHeight();
			seat_sale = Bitmap.createScaledBitmap(SeatSale, seatWidth,
					seatWidth, true);
			seat_sold = Bitmap.createScaledBitmap(SeatSold, seatWidth,
					seatWidth, true);
			seat_selected = Bitmap.createScaledBitmap(SeatSelected, seatWidth,
					seatWidth, true);
			// 获取要画几行几列

			int minRow = (int) (mPosY + seatWidth);
			// Counts the rows scrolled above the top: with seatWidth 40 and mPosY -130, the sum is
			// -90, so minRow is 90/40 = 2. Any offset above -seatWidth gives 0.
			if (minRow >= 0) {
				minRow = 0;
			} else {
				minRow = -minRow / seatWidth;
			}
			// Adds one screen height of rows plus two spare rows, capped at the last row. For
			// example, 2 + 800/40 + 2 = 24. The row loop below still starts at 0.
			int maxRow = Math.min(rowSize - 1, minRow + (height / seatWidth)
					+ 2);

			// Gives the x of the screen centre: 10 columns at seatWidth 40 give (10-2)*40/2 = 160,
			// and 11 columns give (11-3)*40/2 = 160 too.
			int screenLeft = 0;
			// 偶数列
			if (columnSize % 2 == 0)
				screenLeft = (columnSize - 2) * seatWidth / 2;
			else
				screenLeft = (columnSize - 3) * seatWidth / 2;
			if (linePaint != null) {
				pic.setColor(getResources().getColor(R.color.background));
				pic.setTextAlign(Paint.Align.CENTER);
				Matrix matrix = new Matrix();
				matrix.postTranslate(screenLeft - bitmap.getWidth() / 2 + mPosX, mPosY);
				canvas.drawBitmap(bitmap, matrix, pic);

				pic.setTextAlign(Paint.Align.CENTER);
				pic.setColor(Color.RED);
				pic.setTextSize(30);
				pic.setAntiAlias(true);
				canvas.drawText(screenName,
						screenLeft + mPosX,
						(bitmap.getHeight()) / 2 + mPosY, pic);

				pic.setTextAlign(Paint.Align.CENTER);
				pic.setColor(Color.RED);
				pic.setTextSize(28);
				pic.setAntiAlias(true);
				canvas.drawText("银幕中央", screenLeft + mPosX, 3
						* seatWidth + mPosY, pic);
			}

			for (int i = 0; i <= maxRow; i++) {
				// The centre line is drawn once, at the last row, from the label down to 10 px
				// below that row's bottom edge.
				if (linePaint != null && i == maxRow) {

					canvas.drawLine(mPosX + screenLeft, 3 * seatWidth + mPosY,
							mPosX + screenLeft, (10) + i * seatWidth
									+ seatWidth + mPosY, linePaint);
				}
				// Same window logic as the rows, with 0.5 added before truncating: mPosX -170 and
				// seatWidth 40 give -129, so minColumn is 3.
				int minColumn = (int) (mPosX + seatWidth + 0.5f);
				if (minColumn > 0)
					minColumn = 0;
				else
					minColumn = -minColumn / seatWidth;

				int maxColumn = Math.min(columnSize - 1, minColumn
						+ (width / seatWidth) + 2);
				for (int k = minColumn; k <= maxColumn; k++) {
					if (seatTable[i][k] != null) {
						// parseInt throws NumberFormatException if the state is not numeric. Codes
						// -1 and 1 show as sold, and codes other than -1, 0, 1 and 2 draw nothing.
						switch (Integer.parseInt(seatTable[i][k].getSeatState())) {
						case -1:
						case 1:
							// Seats sit three seat widths plus 20 px below the pan origin, below
							// the banner and label. Row 0, column 2, seatWidth 40 and no pan gives
							// (80, 140).
							canvas.drawBitmap(seat_sold, (seatWidth * k)
									+ mPosX, (3 + i) * seatWidth + mPosY + 20,
									null);
							break;
						case 0:
							canvas.drawBitmap(seat_sale, (seatWidth * k)
									+ mPosX, (3 + i) * seatWidth + mPosY + 20,
									null);
							break;
						case 2:
							canvas.drawBitmap(seat_selected, (seatWidth * k)
									+ mPosX, (3 + i) * seatWidth + mPosY + 20,
									null);
							break;
						}
					}
				}
			}

			if (firstDraw) {// 画缩略图
				System.out.println("画缩略图");
				drawBackround(canvas);

			}

		}

	}

	public void setSecondDraw(boolean secondDraw) {
		this.secondDraw = secondDraw;
	}

	public void setFirstDraw(boolean firstDraw) {
		this.firstDraw = firstDraw;
	}

	/**
	 * Ignores pan and zoom and draws every cell at seatWidths px over a translucent dark backdrop,
	 * then outlines the reft rectangle on top.
	 */
	private void drawBackround(Canvas canvas) {
		int leftoff = 15;
		Paint pBack = new Paint();
		pBack.setTextAlign(Paint.Align.CENTER);
		pBack.setColor((Color.parseColor("#88222222")));
		canvas.drawRect(leftoff, 0,
				(seatWidths * columnSize), (seatWidths * rowSize), pBack);
		Bitmap seat_saleS = Bitmap.createScaledBitmap(SeatSale, seatWidths,
				seatWidths, true);
		Bitmap seat_soldS = Bitmap.createScaledBitmap(SeatSold, seatWidths,
				seatWidths, true);
		Bitmap seat_selectedS = Bitmap.createScaledBitmap(SeatSelected,
				seatWidths, seatWidths, true);
		for (int i = 0; i <= rowSize - 1; i++)
			for (int j = 0; j <= columnSize - 1; j++) {
				if (seatTable[i][j] != null) {
					switch (Integer.parseInt(seatTable[i][j].getSeatState())) {
					case -1:
					case 1:
						// Thumbnail seats start leftoff + 20 = 35 px in and offHeight down. Row 1,
						// column 2 at 15 px lands at (65, 25).
						canvas.drawBitmap(seat_soldS, (seatWidths * j)
								+ (leftoff + 20), (seatWidths * i) + offHeight,
								null);
						break;
					case 0:
						canvas.drawBitmap(seat_saleS, (seatWidths * j)
								+ (leftoff + 20), (seatWidths * i) + offHeight,
								null);
						break;
					case 2:
						canvas.drawBitmap(seat_selectedS, (seatWidths * j)
								+ (leftoff + 20), (seatWidths * i) + offHeight,
								null);
						break;
					}
				}
			}

		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.lick_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(reftLeft, reftTop, reftRight, reftBottom,
				paint);
	}

	public int reftLeft;

	public int reftTop;

	public int reftRight;

	public int reftBottom;

	public void setReftBottom(int reftBottom) {
		this.reftBottom = reftBottom;
	}

	public void setReftRight(int reftRight) {
		this.reftRight = reftRight;
	}

	public void setSeatTable(Seat[][] seatTable) {
		this.seatTable = seatTable;
	}

	Paint pic = new Paint();
	Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.bg_pm_30);
	public int seatWidths = 15;

	public int getRowSize() {
		return rowSize;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public void setLinePaint(Paint linePaint) {
		this.linePaint = linePaint;
	}

	public void setDefWidth(int defWidth) {
		this.defWidth = defWidth;
	}

	public int getSeatWidth() {
		return seatWidth;
	}

	public Paint getRectScreen() {
		return rectScreen;
	}

	public void setRectScreen(Paint rectScreen) {
		this.rectScreen = rectScreen;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Kept at resource size and used only as sources for createScaledBitmap, so each zoom level is
	 * scaled from the full image.
	 */
	Bitmap SeatSale;

	Bitmap SeatSold;

	Bitmap SeatSelected;

}
