/*
 * Binds GenericHibernateDAO to Pessoa with Long keys; the alias constructor points it at the
 * session factory of a named alias.
 */
package gov.pr.celepar.framework.database;

public class PessoaDAO extends GenericHibernateDAO<Pessoa, Long> {

	public PessoaDAO() {
	}

	public PessoaDAO(String alias) {
		super(alias);
	}
}
