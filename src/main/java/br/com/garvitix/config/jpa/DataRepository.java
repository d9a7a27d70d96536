package br.com.garvitix.config.jpa;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.jpa.TypedParameterValue;
import org.hibernate.type.PostgresUUIDType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Base of the repositories: runs native SQL, built fragment by fragment, on the current tenant's
 * database and maps the rows to result entities.
 */
public abstract class DataRepository<T, ID> {

    @PersistenceContext
    protected EntityManager em;

    private TransactionTemplate transaction;

    private final Class<T> entityClass;

    protected DataRepository(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    @Autowired
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transaction = new TransactionTemplate(transactionManager);
    }

    /**
     * The SQL text of a query, one fragment at a time, and its named parameters.
     */
    public static class QueryBuilder {

        private final List<String> fragments = new ArrayList<>();
        private final Map<String, Object> parameters = new HashMap<>();

        public QueryBuilder add(String fragment) {
            fragments.add(fragment);
            return this;
        }

        public QueryBuilder set(String name, Object value) {
            parameters.put(name, value);
            return this;
        }

        public void clear() {
            fragments.clear();
            parameters.clear();
        }

        public String sql() {
            return String.join(" ", fragments);
        }

        /**
         * A null goes with a type that the driver sends as unknown, so that PostgreSQL takes the
         * column's type; a bare null would be sent as bytea.
         */
        private Query bind(Query query) {
            parameters.forEach((name, value) -> query.setParameter(name,
                    value == null ? new TypedParameterValue(PostgresUUIDType.INSTANCE, null) : value));
            return query;
        }
    }

    private static QueryBuilder build(Consumer<QueryBuilder> consumer) {
        QueryBuilder builder = new QueryBuilder();
        consumer.accept(builder);
        return builder;
    }

    /**
     * The first row, or null when there is none.
     */
    protected <E> E nativeFind(Consumer<QueryBuilder> consumer, Class<E> type) {
        List<E> rows = nativeFindAll(consumer, type);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    protected <E> List<E> nativeFindAll(Consumer<QueryBuilder> consumer, Class<E> type) {
        QueryBuilder builder = build(consumer);
        return builder.bind(em.createNativeQuery(builder.sql(), type)).getResultList();
    }

    /**
     * The first column of the first row, or null; runs in a transaction, as the function it calls
     * may write.
     */
    @SuppressWarnings("unchecked")
    protected <V> V nativeFindValue(Consumer<QueryBuilder> consumer) {
        QueryBuilder builder = build(consumer);
        return transaction.execute(status -> {
            List<Object> rows = builder.bind(em.createNativeQuery(builder.sql())).setMaxResults(1).getResultList();
            if (rows.isEmpty()) {
                return null;
            }
            Object value = rows.get(0);
            return (V) (value instanceof Object[] ? ((Object[]) value)[0] : value);
        });
    }

    protected <V> V nativeFindValue(String sql) {
        return nativeFindValue(query -> query.add(sql));
    }

    protected void executeNative(Consumer<QueryBuilder> consumer) {
        QueryBuilder builder = build(consumer);
        transaction.executeWithoutResult(status -> builder.bind(em.createNativeQuery(builder.sql())).executeUpdate());
    }

    protected void executeNative(String sql) {
        executeNative(query -> query.add(sql));
    }

    /**
     * One page of the data query, ordered by the pageable's sort (each property as given) and
     * counted by the count query.
     */
    @SuppressWarnings("unchecked")
    protected <E> Page<E> findAllPageable(Consumer<QueryBuilder> data, Consumer<QueryBuilder> count, Class<E> type, Pageable pageable) {
        QueryBuilder builder = build(data);
        if (pageable.getSort().isSorted()) {
            builder.add("ORDER BY " + pageable.getSort().stream()
                    .map(order -> order.getProperty() + (order.getDirection() == Sort.Direction.DESC ? " DESC" : ""))
                    .collect(Collectors.joining(", ")));
        }
        builder.add("LIMIT " + pageable.getPageSize() + " OFFSET " + pageable.getOffset());
        List<E> rows = builder.bind(em.createNativeQuery(builder.sql(), type)).getResultList();
        Number total = nativeFindValue(count);
        return new PageImpl<>(rows, pageable, total == null ? 0 : total.longValue());
    }

    /**
     * Whether the table of the current database has the column.
     */
    protected boolean existeColuna(String table, String column) {
        BigInteger found = nativeFindValue(query -> {
            query.add("SELECT count(*) FROM information_schema.columns");
            query.add("WHERE table_name = :table AND column_name = :column");
            query.set("table", table);
            query.set("column", column);
        });
        return found != null && found.signum() > 0;
    }
}
