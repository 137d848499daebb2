/*
 * Static factory in which every method returns a new instance of one response model class, built
 * with its no-argument constructor. The SAX handlers call it when a container start tag arrives:
 * Response for Files, Folders, Categories and SharedToken; Files and Folders for StoredItem; Links
 * for Link; and StorageUserGroup for StorageUsers.
 */
package com.evrinex.fbd.cloud.response.xml;

/**
 * 根据数据模型创建新的 Java 表示内容对象的工厂。
 * 
 */
public class ObjectFactory {

    public static Response createResponse() {
        return new Response();
    }
    
    public static Attributes createAttributes() {
        return new Attributes();
    }
    
    public static Versions createVersions() {
        return new Versions();
    }
    
    /**
     * Files and Folders both use this, so files and folders are read into the same item type.
     */
    public static StoredItem createStoredItem() {
        return new StoredItem();
    }

    public static Categories createCategories() {
        return new Categories();
    }
    
    public static Category createCategory() {
        return new Category();
    }
    
    public static ACLItem createACLItem() {
        return new ACLItem();
    }
    
    public static StorageUser createStorageUser() {
        return new StorageUser();
    }
    
    public static Link createLink() {
        return new Link();
    }
    
    public static Files createFiles() {
        return new Files();
    }
    
    public static Links createLinks() {
        return new Links();
    }
    
    public static Folders createFolders() {
        return new Folders();
    }

    public static SharedToken createSharedToken() {
        return new SharedToken();
    }

    public static Attribute createAttribute() {
        return new Attribute();
    }

    public static StorageUsers createStorageUsers() {
        return new StorageUsers();
    }

    public static StorageUserGroup createStorageUserGroup() {
        return new StorageUserGroup();
    }

    public static AccessControlList createAccessControlList() {
        return new AccessControlList();
    }

}
