/*
 * Holds one interaction post: its id, author, text, location, region, level, counts, picture paths
 * and a selection flag, with a getter and setter for each field. It does no checks or conversion;
 * every value comes back exactly as it was set.
 */
package com.miletra.citybaobase.interaction.bean;

import java.util.List;

/**
 * 互动bean
 */
public class InteractionBean {
	/**
	 * Kept as a String, as is support_num, so these counts are not parsed into numbers here.
	 */
	private String comment_num;
	private String pkid;
	/**
	 * A plain long with no unit or conversion applied in this class.
	 */
	private long create_time;
	private String interact_location;
	/**
	 * An int flag, while support_flag is a String, so the two are read differently by callers.
	 */
	private int is_enable;
	private String head_pic;
	private String region_id;
	private String content;
	private String createname;
	private String create_id;
	private String support_flag;
	private String support_num;
	private String levelname;
	private int interact_level;
	private List<String> pic_path;
	/**
	 * Starts false on every new instance and is changed only through setChoosed.
	 */
	private boolean isChoosed = false;
	public String getComment_num() {
		return comment_num;
	}
	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getInteract_location() {
		return interact_location;
	}

	public void setInteract_location(String interact_location) {
		this.interact_location = interact_location;
	}

	public int getIs_enable() {
		return is_enable;
	}

	public void setIs_enable(int is_enable) {
		this.is_enable = is_enable;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatename() {
		return createname;
	}

	public void setCreatename(String createname) {
		this.createname = createname;
	}

	public String getCreate_id() {
		return create_id;
	}

	public void setCreate_id(String create_id) {
		this.create_id = create_id;
	}

	public String getSupport_flag() {
		return support_flag;
	}

	public void setSupport_flag(String support_flag) {
		this.support_flag = support_flag;
	}

	public String getSupport_num() {
		return support_num;
	}

	public void setSupport_num(String support_num) {
		this.support_num = support_num;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

	public int getInteract_level() {
		return interact_level;
	}

	public void setInteract_level(int interact_level) {
		this.interact_level = interact_level;
	}

	public List<String> getPic_path() {
		// Returns the stored list itself, so changes made through it also change this bean.
		return pic_path;
	}

	public void setPic_path(List<String> pic_path) {
		this.pic_path = pic_path;
	}

	public boolean isChoosed() {
		return isChoosed;
	}

	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}

}
