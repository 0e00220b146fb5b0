package shz.example;

import javax.sql.DataSource;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

import shz.jdbc.JdbcServer;

/**
 * The library's example: a Spring Boot application with the jar on its class path and an
 * in-memory H2 database (schema.sql beside it).
 */
@SpringBootApplication
public class ExampleApplication {

    @Bean
    JdbcServer jdbcServer(DataSource dataSource) {
        return new JdbcServer(dataSource);
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

}
