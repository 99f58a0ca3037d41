/*
 * Plain data object with public fields, and a toString that prints all four fields on one line.
 */
package com.sysavan.json;

/**
 * Bson.justTest 用的测试对象
 */
public class Car {
    public String name;
    public String brand;
    public String color;
    public int price;

    @Override
    public String toString() {
        return "Car{name='" + name + "', brand='" + brand + "', color='" + color + "', price=" + price + "}";
    }
}
