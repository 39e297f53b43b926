package com.pelleren.tyzp.bean;

import cn.bmob.v3.BmobObject;

/**
 * A BmobObject record pairing a d_id string with an account.
 */
public class Zan extends BmobObject {

    public String  d_id;
    public String account;
}
