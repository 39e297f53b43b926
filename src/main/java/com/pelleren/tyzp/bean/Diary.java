/*
 * A BmobObject record with public string fields for content, time, image, account, type, nickname,
 * status and text size, plus an int zan_num.
 */
package com.pelleren.tyzp.bean;

import cn.bmob.v3.BmobObject;

public class Diary extends BmobObject {

   public String content;
   public String time;
   public String img;
   public String account;
   public String type;
   public String headimg;
   public String nick_name;
   public String status;
   public String txtsize;
    public int zan_num;
}
