package com.pelleren.tyzp.bean;

import cn.bmob.v3.BmobObject;

/**
 * A BmobObject record pairing an account with a type name.
 */
public class Type extends BmobObject {

    public String account;
    public String name;// 类型名字
}
