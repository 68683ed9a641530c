// Stand-in for DynamoDBMapper (AWS Android SDK): one table per model class, kept in memory and in
// <filesDir or java.io.tmpdir>/dynamodb/<class>.json; String properties only, hash key = the "UserId" property.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DynamoDBMapper {
    private static final String HASH_KEY = "UserId";
    private static final Map<String, JSONObject> TABLES = new HashMap<>();

    private final File dir;

    private DynamoDBMapper(AWSConfiguration configuration) {
        dir = configuration != null && configuration.getContext() != null
                ? new File(configuration.getContext().getFilesDir(), "dynamodb")
                : new File(System.getProperty("java.io.tmpdir"), "dynamodb");
    }

    public static Builder builder() {
        return new Builder();
    }

    public void save(Object object) {
        try {
            JSONObject row = new JSONObject();
            for (Method m : object.getClass().getMethods()) {
                if (m.getName().startsWith("get") && m.getParameterTypes().length == 0 && m.getReturnType() == String.class) {
                    row.put(m.getName().substring(3), m.invoke(object));
                }
            }
            String key = row.optString(HASH_KEY, "");
            if (key.isEmpty()) {
                // The SDK throws DynamoDBMappingException here; this stub throws
                // IllegalArgumentException with that name in its message.
                throw new IllegalArgumentException("DynamoDBMappingException: null or empty value for hash key " + HASH_KEY);
            }
            synchronized (TABLES) {
                JSONObject table = table(object.getClass());
                table.put(key, row);
                dir.mkdirs();
                Files.write(file(object.getClass()).toPath(), table.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public <T> PaginatedList<T> query(Class<T> clazz, DynamoDBQueryExpression<T> queryExpression) {
        PaginatedList<T> result = new PaginatedList<>();
        try {
            Object key = clazz.getMethod("get" + HASH_KEY).invoke(queryExpression.getHashKeyValues());
            JSONObject row;
            synchronized (TABLES) {
                row = table(clazz).optJSONObject(String.valueOf(key));
            }
            // Unlike the SDK, which returns every item that shares the hash key, this query yields
            // at most one item, because a table here keeps one row per key.
            if (row != null) {
                T item = clazz.getDeclaredConstructor().newInstance();
                for (Method m : clazz.getMethods()) {
                    if (m.getName().startsWith("set") && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == String.class
                            && row.has(m.getName().substring(3))) {
                        m.invoke(item, row.getString(m.getName().substring(3)));
                    }
                }
                result.add(item);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    private File file(Class<?> clazz) {
        return new File(dir, clazz.getSimpleName() + ".json");
    }

    private JSONObject table(Class<?> clazz) throws Exception {
        JSONObject table = TABLES.get(clazz.getName());
        if (table == null) {
            File f = file(clazz);
            table = f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
            TABLES.put(clazz.getName(), table);
        }
        return table;
    }

    public static class Builder {
        private AWSConfiguration configuration;

        /**
         * The client is ignored, while the SDK mapper sends every request through it.
         */
        public Builder dynamoDBClient(AmazonDynamoDBClient client) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public DynamoDBMapper build() {
            return new DynamoDBMapper(configuration);
        }
    }
}
