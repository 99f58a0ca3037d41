/*
 * Mutable holder for one image: an integer id, a file path and a selection flag, each read and
 * written through a plain getter and setter; select starts as false.
 */
package com.sysavan.image.model;

/**
 * 一张图片：MediaStore中的id、文件路径、是否被勾选
 */
public class ImageModel {
    private int id;
    private String path;
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
