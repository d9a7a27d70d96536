/*
 * An entity with nothing but its Long id column.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class AccessUser {

    @Id
    private Long id;
}
