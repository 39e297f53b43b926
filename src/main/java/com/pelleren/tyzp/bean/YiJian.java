package com.pelleren.tyzp.bean;

import cn.bmob.v3.BmobObject;

/**
 * A BmobObject record holding a name, phone and content text.
 */
public class YiJian extends BmobObject {


    public String name;
    public String phone;
    public String content;
}
