package com.pelleren.tyzp.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * A BmobObject record for an account, with pwd, profile strings and an image held as a BmobFile.
 */
public class User extends BmobObject {

  public String account;
  public String pwd;
  public String sex;
  public String age;
  public BmobFile imgFile;
  public String nick_name;
  public String phone;
}
