/*
 * A serializable record of one ticket order. It holds the order's identity and time, the phone
 * number and a numeric state, then the showing it belongs to (cinema, hall, movie, time and
 * seats), the price details and a message. It only stores values; nothing here checks or converts
 * them.
 */
package com.beltalia.bean;

import java.io.Serializable;

/**
 * 订单信息
 */
public class CinemaTicketInfo implements Serializable {
	private String orderId;
	private String orderTime;
	private String phoneNum;
	/**
	 * A plain int with no range checked here; a new instance holds zero until setState is called.
	 */
	private int state;
	private String cinemaName;
	private String hallName;
	private String movieName;
	private String playTime;
	/**
	 * The chosen seats are one string rather than a list of Seat objects, so their format is
	 * whatever the setter is given.
	 */
	private String chooseSeats;
	/**
	 * agio, the price and the count are all text, so any sum or product must parse them first and
	 * deal with text that is not a number.
	 */
	private String agio;
	private String ticketPrice;
	private String ticketCount;
	private String orderMsg;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	public String getHallName() {
		return hallName;
	}

	public void setHallName(String hallName) {
		this.hallName = hallName;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getChooseSeats() {
		return chooseSeats;
	}

	public void setChooseSeats(String chooseSeats) {
		this.chooseSeats = chooseSeats;
	}

	public String getAgio() {
		return agio;
	}

	public void setAgio(String agio) {
		this.agio = agio;
	}

	public String getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(String ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	public String getTicketCount() {
		return ticketCount;
	}

	public void setTicketCount(String ticketCount) {
		this.ticketCount = ticketCount;
	}

	public String getOrderMsg() {
		return orderMsg;
	}

	public void setOrderMsg(String orderMsg) {
		this.orderMsg = orderMsg;
	}
}
