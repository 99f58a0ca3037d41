/*
 * Parses a flat JSON object into a Car and checks the coercions: the number 2222 lands in a String
 * field as "2222", the absent color reads as "", and price reads as the number 1111111.
 */
package com.sysavan;

import static org.junit.Assert.assertEquals;

import com.sysavan.json.Bson;
import com.sysavan.json.Car;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BsonTest {
    @Test
    public void fromJsonFillsFlatFields() {
        Car car = Bson.fromJson("{\"name\":2222,\"brand\":\"dazhong\",\"price\":1111111}", Car.class);
        assertEquals("2222", car.name);
        assertEquals("dazhong", car.brand);
        assertEquals("", car.color);
        assertEquals(1111111, car.price);
    }
}
