/*
 * One share target: the title and logo shown for it, plus the package and activity names that
 * ShareUtil.shareIntentTo uses as the explicit component.
 */
package com.elrivia.school.robot.bean;

public class ShareItem {
	public String title;
	public int logo;
	public String activityName;
	public String packageName;

	public ShareItem(String title, int logo, String activityName, String packageName) {
		this.title = title;
		this.logo = logo;
		this.activityName = activityName;
		this.packageName = packageName;
	}
}
