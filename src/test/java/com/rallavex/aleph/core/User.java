/*
 * Test vertex model labelled user, with a String id and name, age and nickName properties. of
 * fills the fields directly; the tests expect nickName to render as the nick_name property and a
 * null nickName as NULL.
 */
package com.rallavex.aleph.core;

import com.rallavex.aleph.core.annotation.Label;
import com.rallavex.aleph.core.mapper.Model;

@Label("user")
public class User extends Model.V<String> {

    private String name;
    private Integer age;
    private String nickName;

    public static User of(String id, String name, Integer age, String nickName) {
        final User user = new User();
        user.setId(id);
        user.name = name;
        user.age = age;
        user.nickName = nickName;
        return user;
    }

    public String getName() {
        return name;
    }

    public Integer getAge() {
        return age;
    }

    public String getNickName() {
        return nickName;
    }
}
