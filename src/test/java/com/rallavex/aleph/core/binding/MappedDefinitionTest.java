/*
 * Exercises MappedDefinition, which reads a model class's label and annotations into a column
 * mapping and then reads and writes instances by column name. Profile packs one case of each
 * mapping annotation, so a single definition built over it drives both the getter and the setter
 * tests. Method references on User and Profile check that a lambda resolves to the same columns.
 * Unlabelled only shows how the constructor treats a class without a label. Every definition here
 * is built with null as its first argument.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.User;
import com.rallavex.aleph.core.annotation.Label;
import com.rallavex.aleph.core.annotation.Pattern;
import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.annotation.PropertyAnyGetter;
import com.rallavex.aleph.core.annotation.PropertyAnySetter;
import com.rallavex.aleph.core.annotation.PropertyGetter;
import com.rallavex.aleph.core.annotation.PropertyIgnore;
import com.rallavex.aleph.core.annotation.PropertySetter;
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

    /**
     * The expected columns show the rules at work: homeTown becomes home_town, emailAddress is
     * renamed mail, cache is left out, and the shout getter and setter pair adds a column with no
     * field behind it. Neither id nor the any getter's keys are listed as columns.
     */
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

        @PropertySetter("shout")
        void hear(String shout) {
            homeTown = shout.toLowerCase();
        }

        /**
         * Receives every property that has no column; the setter test shows rank=3 landing in
         * cache.
         */
        @PropertyAnySetter
        void other(String key, Object value) {
            cache = key + "=" + value;
        }
    }

    static class Unlabelled extends Model.V<Long> {
    }

    /**
     * LambdaMeta gives the class the method reference was made on and the implementing method's
     * name, and a definition over that class maps the name, so User::getNickName resolves to
     * nick_name.
     */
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
        // With the last argument true the @Pattern format is applied, turning 2020-01-02 into
        // 2020/01/02; with false the LocalDate comes back as stored.
        assertEquals("2020/01/02", definition.getter(profile, "birth_day", true));
        assertEquals(LocalDate.of(2020, 1, 2), definition.getter(profile, "birth_day", false));
        // score is no column, yet the any getter's map answers for it.
        assertEquals(7, definition.getter(profile, "score", true));
        assertEquals(9L, definition.getter(profile, Model.ID, true));
    }

    @Test
    void setsPropertiesThroughSetterMethodsPatternsAndAnySetter() {
        final MappedDefinition<Profile> definition = new MappedDefinition<>(null, Profile.class);
        final Profile profile = new Profile();
        // The patterned date reports String, the text form that the following setter call parses
        // back with yyyy/MM/dd.
        assertEquals(String.class, definition.propertyType("birth_day"));
        definition.setter(profile, "birth_day", "2021/03/04");
        definition.setter(profile, "shout", "BERGEN");
        definition.setter(profile, "mail", "a@b");
        // rank has no column, so the any setter receives it.
        definition.setter(profile, "rank", 3L);
        definition.setter(profile, Model.ID, 5L);
        assertEquals(LocalDate.of(2021, 3, 4), profile.birthDay);
        assertEquals("bergen", profile.homeTown);
        assertEquals("a@b", profile.emailAddress);
        assertEquals("rank=3", profile.cache);
        assertEquals(5L, profile.id());
    }

    @Test
    void resolvesLambdaColumnsThroughTheMapping() {
        assertEquals("nick_name", column(User::getNickName));
        assertEquals("id", column(User::id));
        // An unannotated getter named after a field resolves to that field's column, here the
        // @Property alias, while loud maps through its @PropertyGetter name.
        assertEquals("mail", column(Profile::getEmailAddress));
        assertEquals("shout", column(Profile::loud));
    }

    @Test
    void modelsCopyTheGivenProps() {
        // Collections.singletonMap is immutable, so a put that succeeds shows that of copied the
        // props into the vertex.
        final Model<String> vertex = Model.V.<String>of("x", Collections.singletonMap("a", 1)).put("b", 2);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(vertex.get("a"), vertex.get("b")));
    }

    @Test
    void mapperModelsMustBeLabelled() {
        assertThrows(AlephBindingException.class, () -> new MappedDefinition<>(null, Unlabelled.class));
        // With true as a third argument an unlabelled class is accepted and tag stays null.
        assertEquals(null, new MappedDefinition<>(null, Unlabelled.class, true).tag);
    }
}
