/*
 * Mutable bean describing one material preview; each field is set and read through its own
 * accessor pair, with no checks or defaults beyond Java's null and false. Implementing
 * Serializable lets a whole instance go into a Bundle, so every field value must itself be
 * serializable.
 */
package com.belrero.nmgjj.model;

import java.io.Serializable;
import java.util.List;

/**
 * 素材预览; Serializable: passed in a Bundle as "item".
 */
public class MaterialPreviewMDL implements Serializable {
    private String title;
    private String typeStr;//类型名称
    private String type;//类型代码
    private String description;
    private String photoUrl;
    private String photoSize;
    private String materialId;
    /**
     * Serializing this object also writes this list, so any List assigned here must be
     * Serializable (an ArrayList of Long is).
     */
    private List<Long> imageSizes;
    /**
     * Defaults to false until setUpdate is called.
     */
    private boolean update;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(String photoSize) {
        this.photoSize = photoSize;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public List<Long> getImageSizes() {
        return imageSizes;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getImageSizes.
     */
    public void setImageSizes(List<Long> imageSizes) {
        this.imageSizes = imageSizes;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
