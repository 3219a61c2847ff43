/* Stand-in for an outside library (the maker's cache library), written for this project: only the members it calls. */
package com.ai.ipu.cache.redis;

import com.ai.ipu.cache.ICache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * A cache on Redis; values are stored Java-serialized under the key's UTF-8 bytes.
 */
public class RedisCache implements ICache {

    private JedisPool pool;

    /**
     * @param address host:port
     */
    public RedisCache(String address) {
        String[] hostPort = address.split(":");
        pool = new JedisPool(hostPort[0], Integer.parseInt(hostPort[1]));
    }

    public void put(String key, Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.close();
        try (Jedis jedis = pool.getResource()) {
            jedis.set(key.getBytes("UTF-8"), bytes.toByteArray());
        }
    }

    public Object get(String key) throws Exception {
        byte[] value;
        try (Jedis jedis = pool.getResource()) {
            value = jedis.get(key.getBytes("UTF-8"));
        }
        if (value == null) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(value));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public void remove(String key) throws Exception {
        try (Jedis jedis = pool.getResource()) {
            jedis.del(key.getBytes("UTF-8"));
        }
    }

    public void close() {
    }
}
