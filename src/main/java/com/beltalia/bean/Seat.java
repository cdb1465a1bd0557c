/*
 * A seat in a seat map that can be sent through a Parcel. writeToParcel writes the two grid
 * positions and then the four strings, and CREATOR reads them back in that same order.
 */
package com.beltalia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 座位：row/col为座位图中的位置，seatState 0可选、1已售、2已选
 */
public class Seat implements Parcelable {
	private int row;
	private int col;
	private String seatRow;
	private String seatCol;
	private String seatNo;
	private String seatState;

	public static final Parcelable.Creator<Seat> CREATOR = new Parcelable.Creator<Seat>() {
		@Override
		public Seat createFromParcel(Parcel in) {
			// Fields are read in exactly the order writeToParcel writes them; adding or moving a
			// field in one method but not the other misreads every later value.
			Seat seat = new Seat();
			seat.row = in.readInt();
			seat.col = in.readInt();
			seat.seatRow = in.readString();
			seat.seatCol = in.readString();
			seat.seatNo = in.readString();
			seat.seatState = in.readString();
			return seat;
		}

		@Override
		public Seat[] newArray(int size) {
			return new Seat[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero says the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(row);
		dest.writeInt(col);
		dest.writeString(seatRow);
		dest.writeString(seatCol);
		dest.writeString(seatNo);
		dest.writeString(seatState);
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * col can be set, and it travels through the parcel, but this class has no getter for it.
	 */
	public void setCol(int col) {
		this.col = col;
	}

	public String getSeatRow() {
		return seatRow;
	}

	public void setSeatRow(String seatRow) {
		this.seatRow = seatRow;
	}

	public String getSeatCol() {
		return seatCol;
	}

	public void setSeatCol(String seatCol) {
		this.seatCol = seatCol;
	}

	public String getSeatNo() {
		return seatNo;
	}

	public void setSeatNo(String seatNo) {
		this.seatNo = seatNo;
	}

	public String getSeatState() {
		return seatState;
	}

	public void setSeatState(String seatState) {
		this.seatState = seatState;
	}
}
