/*
 * Generic Hibernate DAO for Pessoa keyed by Long; all its operations come from the base class.
 */
package gov.pr.celepar.exemplo;

import gov.pr.celepar.framework.database.GenericHibernateDAO;

public class PessoaDAO extends GenericHibernateDAO<Pessoa, Long> {
}
