/*
 * Mutable holder for one image folder: its directory, the path and id of its first image, a name,
 * a count and the list of its ImageModel entries. The count is a separate field that nothing here
 * ties to the list, so whoever fills the model must keep the two equal.
 */
package com.sysavan.image.model;

import java.util.List;

/**
 * 一个图片目录：目录路径、第一张图片（路径与id）、名称、图片数量与图片列表
 */
public class ImgFolderModel {
    private String dir;
    private String fistImgPath;
    private int id;
    private String name;
    private int count;
    private List<ImageModel> imageModels;

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFistImgPath() {
        return fistImgPath;
    }

    public void setFistImgPath(String fistImgPath) {
        this.fistImgPath = fistImgPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ImageModel> getImageModels() {
        return imageModels;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through
     * getImageModels.
     */
    public void setImageModels(List<ImageModel> imageModels) {
        this.imageModels = imageModels;
    }
}
