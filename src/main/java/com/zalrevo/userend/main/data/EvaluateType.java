package com.zalrevo.userend.main.data;

/**
 * Three rating categories, each carrying its Chinese display label.
 */
public enum EvaluateType {
    craft("工艺评分"),
    projectProgress("工程评分"),
    service("服务评分");

    public String typeName;

    EvaluateType(String typeName) {
        this.typeName = typeName;
    }
}
