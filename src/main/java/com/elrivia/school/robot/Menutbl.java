/*
 * Plain holder for one help-menu example's name, remark and pic; id has a setter but no getter
 * here.
 */
package com.elrivia.school.robot;

/**
 * 帮助菜单中的一个示例
 */
public class Menutbl {
	private int id;
	private String name;
	private String remark;
	private int pic;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}
}
