package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.User;
import com.rallavex.aleph.core.annotation.Label;
import com.rallavex.aleph.core.annotation.Pattern;
import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.annotation.PropertyAnyGetter;
import com.rallavex.aleph.core.annotation.PropertyGetter;
import com.rallavex.aleph.core.annotation.PropertyIgnore;
import com.rallavex.aleph.core.exception.AlephBindingException;
import com.rallavex.aleph.core.extesion.func.SerializableFunction;
import com.rallavex.aleph.core.extesion.lambda.LambdaMeta;
import com.rallavex.aleph.core.mapper.Model;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MappedDefinitionTest {

    @Label("profile")
    static class Profile extends Model.V<Long> {
        String homeTown;
        @Property("mail")
        String emailAddress;
        @PropertyIgnore
        String cache;
        @Pattern(value = "yyyy/MM/dd")
        LocalDate birthDay;

        @PropertyGetter("shout")
        String loud() {
            return homeTown.toUpperCase();
        }

        @PropertyAnyGetter
        Map<String, Object> extra() {
            return Collections.singletonMap("score", 7);
        }

        String getEmailAddress() {
            return emailAddress;
        }
    }

    static class Unlabelled extends Model.V<Long> {
    }

    private static <M extends Model> String column(SerializableFunction<M, ?> getter) {
        final LambdaMeta meta = LambdaMeta.extract(getter);
        return new MappedDefinition(null, meta.getInstantiatedClass()).getColumn(meta.getImplMethodName());
    }

    @Test
    void mapsColumnsByNamingAliasIgnoreAndBuiltIn() {
        final MappedDefinition<Profile> definition = new MappedDefinition<>(null, Profile.class);
        assertEquals("profile", definition.tag);
        assertEquals(Arrays.asList("home_town", "mail", "birth_day", "shout"), definition.columns());

        final Profile profile = new Profile();
        profile.setId(9L);
        profile.homeTown = "Oslo";
        profile.birthDay = LocalDate.of(2020, 1, 2);
        assertEquals("OSLO", definition.getter(profile, "shout", true));
        assertEquals("2020/01/02", definition.getter(profile, "birth_day", true));
        assertEquals(LocalDate.of(2020, 1, 2), definition.getter(profile, "birth_day", false));
        assertEquals(7, definition.getter(profile, "score", true));
        assertEquals(9L, definition.getter(profile, Model.ID, true));
    }

    @Test
    void resolvesLambdaColumnsThroughTheMapping() {
        assertEquals("nick_name", column(User::getNickName));
        assertEquals("id", column(User::id));
        assertEquals("mail", column(Profile::getEmailAddress));
        assertEquals("shout", column(Profile::loud));
    }

    @Test
    void mapperModelsMustBeLabelled() {
        assertThrows(AlephBindingException.class, () -> new MappedDefinition<>(null, Unlabelled.class));
        assertEquals(null, new MappedDefinition<>(null, Unlabelled.class, true).tag);
    }
}
